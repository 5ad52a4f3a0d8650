/*
 * Shows the signed-in customer's profile from MemoryStorage in editable fields, checks the edits,
 * and sends them to the server in the background task UpdateUser. On success, UpdateUser writes
 * the same values back into MemoryStorage and opens HomeActivity. Logout asks for confirmation,
 * clears the stored profile fields and ID, then opens LoginActivity. MemoryStorage fills the form
 * in onCreate and receives the confirmed values, so the form and storage match again only after
 * the server accepts an update.
 */
package com.jaltelio.elattar;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends AppCompatActivity {

    Button btnLogOut,btnSave;
    EditText etusername,etemail,etphone,etaddress,etmark,etpassword1;
    MemoryStorage memoryStorage;
    Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before the fields are filled below, since every initial value is read
        // from it.
        memoryStorage = new MemoryStorage(this);
        setContentView(R.layout.activity_account);
        etemail = (EditText)findViewById(R.id.etemail);
        etusername = (EditText)findViewById(R.id.etusername);
        etphone =(EditText)findViewById(R.id.etphone);
        etaddress =(EditText)findViewById(R.id.etaddress);
        etmark =(EditText)findViewById(R.id.etmark);
        etpassword1 =(EditText)findViewById(R.id.etpassword1);
        btnSave =(Button)findViewById(R.id.btnSave);
        btnLogOut =(Button)findViewById(R.id.btnLogout);

        etemail.setText(memoryStorage.getEmail());
        etphone.setText(memoryStorage.getPhone());
        etusername.setText(memoryStorage.getName());
        etaddress.setText(memoryStorage.getAddress());
        etmark.setText(memoryStorage.getMark());
        // This field shows the customer's points, not a password. The "%.0f" format prints the
        // number with no decimals, so 12.6 appears as 13.
        etpassword1.setText("عدد النقاط : "+String.format("%.0f",memoryStorage.getPoints()));


        // Loaded before OverrideFonts runs, because that method applies this field to every text
        // view it finds.
        font = Typeface.createFromAsset(getAssets(), "fonts/droid.ttf");

        // The content frame's first child is the root of the inflated activity_account layout, so
        // the font pass starts from the whole screen.
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup)this
                .findViewById(android.R.id.content)).getChildAt(0);

        OverrideFonts(viewGroup);


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: name and email each longer than 2 characters, then a
                // phone of exactly 11 characters, then an address of at least 10 characters and a
                // landmark longer than 2. The first failing check shows its warning and nothing is
                // sent. For example, a 10-character phone fails even when every other field is
                // valid.
                if(etusername.getText().length()>2&&etemail.getText().length()>2){
                    if(etphone.getText().length()==11){

                        if(etaddress.getText().length()>=10&&etmark.getText().length()>2){
                            // The argument is unused; the task reads the field values itself.
                            new UpdateUser().execute("");
                        }else{
                            ShowMessage("تنبيه","من فضلك ادخل عنوان لا يقل عن 10 أحرف وأقرب علامة لمكان التوصيل");
                        }

                    }else{
                        ShowMessage("تنبيه","من فضلك ادخل رقم محمول صحيح");
                    }
                }else{
                    ShowMessage("تنبيه","من فضلك ادخل البريد الإلكتروني واسم المستخدم");
                }
            }
        });

        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(AccountActivity.this)
                        .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                        .setTitle("تنبيه")
                        .setMessage("هل انت متأكد من رغبتك في تسجيل الخروج ؟")
                        .setCancelable(false)
                        .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Each profile field is set to empty and the ID to 0. Points are
                                // not touched, and this activity is not finished before
                                // LoginActivity starts.
                                memoryStorage.setPhone("");
                                memoryStorage.setName("");
                                memoryStorage.setMark("");
                                memoryStorage.setAddress("");
                                memoryStorage.setEmail("");
                                memoryStorage.setID(0);
                                Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .show();

            }
        });

    }

    /**
     * Shows a dialog that cannot be dismissed by Back or by touching outside it. Its only button
     * just closes it.
     */
    void ShowMessage(String Title,String Message){
        new AlertDialog.Builder(this)
                .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                .setTitle(Title)
                .setMessage(Message)
                .setCancelable(false)
                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }

    /**
     * Walks the view tree depth first. EditText and Button are TextView subclasses, so all three
     * branches give the same result. Only containers that are not TextViews are descended into.
     */
    void OverrideFonts(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText)child).setTypeface(font);
            }else if(child instanceof Button){
                ((Button)child).setTypeface(font);
            }else if(child instanceof TextView){
                ((TextView)child).setTypeface(font);
            }
            else if (child instanceof ViewGroup) {
                OverrideFonts((ViewGroup)child);
            }
        }
    }

    private class UpdateUser extends AsyncTask<String, Void, String> {

        /**
         * Stays null if the request throws, and onPostExecute treats null as a failed update.
         */
        JSONObject y = null;
        ProgressDialog dialog;
        /**
         * The dialog blocks the screen until the finally block in onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            dialog = new ProgressDialog(AccountActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("جاري تحديث بيانات الحساب");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONParser parser = new JSONParser();

                // Every value is URL-encoded as UTF-8, and the numeric ID becomes text by
                // concatenation with an empty string. The string is appended directly to
                // sServerName, so that base must already end where query parameters can begin.
                String xdata = "type=updateuser"+"&id=" + URLEncoder.encode(memoryStorage.getID()+"","UTF-8")+"&first=" + URLEncoder.encode(etusername.getText().toString(),"UTF-8")+"&phone=" + URLEncoder.encode(etphone.getText().toString(),"UTF-8")+"&address1=" + URLEncoder.encode(etaddress.getText().toString(),"UTF-8")+"&address2=" + URLEncoder.encode(etmark.getText().toString(),"UTF-8")+"&email=" + URLEncoder.encode(etemail.getText().toString(),"UTF-8");
                String what = CurrentInfo.sServerName+xdata;
                y = parser.getJSONFromUrl(what);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The returned text is constant; success is judged only from y.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

                try {
                    // Only a null response or a Success value of "0" counts as failure; any other
                    // value counts as success. If Success is missing, getString throws, no message
                    // is shown, and storage is left unchanged.
                    if(y == null || y.getString("Success").equals("0")){
                        ShowMessage("تنبيه","فشل عند تعديل بيانات الحساب");
                    }else{
                        // Storage is updated only after the server accepts, so a failed request
                        // leaves the old stored profile in place.
                        memoryStorage.setEmail(etemail.getText().toString());
                        memoryStorage.setName(etusername.getText().toString());
                        memoryStorage.setPhone(etphone.getText().toString());
                        memoryStorage.setAddress(etaddress.getText().toString());
                        memoryStorage.setMark(etmark.getText().toString());
                        Intent intent = new Intent(AccountActivity.this, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Runs on every path, including a JSONException, so the progress dialog never
                    // stays on screen.
                    dialog.dismiss();
                }


        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
