/*
 * Lets the user request their password by email. A tap with an address longer than five characters
 * starts the ForgetPassword task. That task shows a blocking progress dialog, calls the server's
 * forgetpassword action with the URL-encoded address off the main thread, then reads the reply's
 * Success field on the main thread and shows one of two alerts.
 */
package com.jaltelio.elattar;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class ForgetPasswordActivity extends AppCompatActivity {
    Typeface font;
    EditText etemail;
    Button SendPass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        etemail = (EditText) findViewById(R.id.etemail);
        SendPass = (Button) findViewById(R.id.btnForgetNext);

        font = Typeface.createFromAsset(getAssets(), "fonts/droid.ttf");
        // The first child of the content frame is the root of the inflated layout, which
        // OverrideFonts then walks.
        ViewGroup contentViewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        OverrideFonts(contentViewGroup);

        SendPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(etemail.getText().toString().length()>5)
                {
                    new ForgetPassword().execute("");
                }
                else
                {
                    ShowMessage("تنبيه","من فضلك ادخل بريد إلكتروني صالح");
                }
            }
        });
    }
    /**
     * The dialog cannot be cancelled by back or outside taps; the empty button handler only lets
     * the button close it.
     */
    void ShowMessage(String Title, String Message) {
        new AlertDialog.Builder(ForgetPasswordActivity.this)
                .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                .setTitle(Title)
                .setMessage(Message)
                .setCancelable(false)
                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton)
                    {

                    }

                })

                .show();
    }
    /**
     * Applies the font to every text-bearing view and recurses into nested groups, so the whole
     * tree gets the same typeface.
     */
    void OverrideFonts(final ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++)
        {
            View child = v.getChildAt(i);
            if (child instanceof EditText)
            {
                EditText txt = (EditText) v.getChildAt(i);
                txt.setTypeface(font);
            }
            else if(child instanceof Button)
            {
                Button txt = (Button) v.getChildAt(i);
                txt.setTypeface(font);
            }
            else if(child instanceof  TextView)
            {
                TextView txt = (TextView) v.getChildAt(i);
                txt.setTypeface(font);
            }
            else if (child instanceof ViewGroup)
            {
                OverrideFonts((ViewGroup) child);
            }
        }
    }

    private class ForgetPassword extends AsyncTask<String,Void,String>
    {
        /**
         * The server reply is kept in a field because onPostExecute ignores the string result and
         * reads this field.
         */
        ProgressDialog dialog;
        JSONObject jsonObject;
        @Override
        protected String doInBackground(String... params) {


            try {

                // Any failure here, including a network error, leaves jsonObject null.
                jsonObject = new JSONParser().getJSONFromUrl(CurrentInfo.sServerName+"type=forgetpassword&email=" + URLEncoder.encode(etemail.getText().toString(), "UTF-8"));
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return "Executed";
        }
        protected void onPreExecute() {
            // Non-cancelable, so the user waits until onPostExecute dismisses it.
            dialog = new ProgressDialog(ForgetPasswordActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("جاري استعادة كلمة مرورك");
            dialog.show();
        }

        protected void onPostExecute(String result) {
            try {
                // A Success value of "0" shows the first alert, any other value the second; a null
                // reply or missing field is caught and shows no alert.
                if(jsonObject.getString("Success").equals("0"))
                {
                    ShowMessage("تنبيه","هذا الحساب غير موجود");
                }
                else
                {
                    ShowMessage("تنبيه","تم إرسال رسالة للبريد الإلكتروني تحتوي على كلمة مرورك");
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }finally {
                // The finally block dismisses the progress dialog whether or not the reply could
                // be read.
                dialog.dismiss();
            }


        }
        protected void onProgressUpdate(Void... values) {
        }
    }
}
