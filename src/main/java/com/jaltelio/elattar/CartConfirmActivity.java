/*
 * Loads the customer's cart from the server and shows it as plain text lines: each item with its
 * price and subtotal, then the delivery fee, the discount and the totals before and after the
 * discount. It also lets the customer place the order. onCreate starts GetItems, which fills four
 * parallel lists and sums total in the background; its onPostExecute then builds the display lines
 * and sets discount. The confirm button sends ConfirmOrder only when total reaches the stored
 * minimum. On success ConfirmOrder lowers the stored points by discount and offers a way back to
 * the home screen.
 */
package com.jaltelio.elattar;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartConfirmActivity extends AppCompatActivity {
    ListView lv;
    /**
     * Filled once per cart item in the same order; onPostExecute assumes index i is the same item
     * in every list, and that prices and quantities hold at least as many entries as names.
     */
    public ArrayList ItemsIDs = new ArrayList();
    public ArrayList ItemsNames = new ArrayList();
    public ArrayList ItemsPrices = new ArrayList();
    public ArrayList ItemsQuantities = new ArrayList();
    /**
     * Backing list of arrayAdapter; lines added here show up after notifyDataSetChanged.
     */
    public ArrayList LisViewArray = new ArrayList();
    ArrayAdapter<String> arrayAdapter;
    /**
     * Sum of price times quantity over the items, without shipping or discount, and compared with
     * the minimum; for example, 2 at 15 plus 1 at 10 gives 40.
     */
    float total=0;
    /**
     * The smaller of stored points and max free, set when loading finishes; it is sent with the
     * order and then subtracted from points.
     */
    float discount=0;
    MemoryStorage memoryStorage;
    Network network;
    Button btnConfirm;
    EditText etnotes;
    Typeface font ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_confirm);
        lv = (ListView) findViewById(R.id.lisview1);
        //Set Fonts
        font = Typeface.createFromAsset(getAssets(), "fonts/droid.ttf");
        ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
        // Applies the font starting at the first child of the content root.
        OverrideFonts( (ViewGroup)vg.getChildAt(0));
        memoryStorage=new MemoryStorage(this);
        network=new Network(this);
        btnConfirm=findViewById(R.id.btnConfirm);
        etnotes=findViewById(R.id.etnotes);
        arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,LisViewArray);
        lv.setAdapter(arrayAdapter);
        // Started once; total stays 0 until this task has added items.
        new GetItems().execute("");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("here",""+total);
                Log.d("here",""+memoryStorage.getMinimum());
                // Compares the item total only (no shipping or discount): with minimum 50 and
                // total 40 a toast shows the minimum cast to int, here 50.
                if (total>=memoryStorage.getMinimum()){
                    new ConfirmOrder().execute("");
                }else {
                    Toast.makeText(CartConfirmActivity.this,"لا يمكن طلب اوردر باقل من قيمة "+((int)memoryStorage.getMinimum()),Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    public class GetItems  extends AsyncTask<String, Void, String> {

        ProgressDialog dialog;

        @Override
        protected String doInBackground(String... params) {
            JSONParser jParser = new JSONParser();

            // Built by concatenation; spaces are the only characters escaped.
            String query = CurrentInfo.sServerName + "type=getcart&custid=" + memoryStorage.getID()+"&vendorid="+CurrentInfo.vendorID;
            query =query.replace(" ", "%20");
            Log.d("here2",query);
            try {
                JSONObject z = jParser.getJSONFromUrl(query);
                JSONArray y = null;
                try {
                    y = z.getJSONArray("items");

                    for (int j = 0; j < y.length(); j++) {
                        JSONObject i = y.getJSONObject(j);
                        try {
                            ItemsIDs.add(i.getString("ItemID").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Turns each char back into a byte via ISO-8859-1 and decodes those
                            // bytes as UTF-8, which repairs text whose UTF-8 bytes were read one
                            // byte per char.
                            ItemsNames.add(new String(i.getString("Name").toString().getBytes("ISO-8859-1"), "UTF-8"));
                            Log.d("here",new String(i.getString("Name").toString().getBytes("ISO-8859-1"), "UTF-8"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Customers of type 0 use SellPrice, others SellPrice2
                        if (memoryStorage.getType()==0) {
                            try {
                                ItemsPrices.add(new String(i.getString("SellPrice").toString().getBytes("ISO-8859-1"), "UTF-8"));
                                total = total + (Float.parseFloat(new String(i.getString("SellPrice").toString().getBytes("ISO-8859-1"), "UTF-8"))*Float.parseFloat(new String(i.getString("Quantity").toString().getBytes("ISO-8859-1"), "UTF-8")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            try {
                                ItemsPrices.add(new String(i.getString("SellPrice2").toString().getBytes("ISO-8859-1"), "UTF-8"));
                                total = total + (Float.parseFloat(new String(i.getString("SellPrice2").toString().getBytes("ISO-8859-1"), "UTF-8"))*Float.parseFloat(new String(i.getString("Quantity").toString().getBytes("ISO-8859-1"), "UTF-8")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            ItemsQuantities.add(new String(i.getString("Quantity").toString().getBytes("ISO-8859-1"), "UTF-8"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {

                // Any failure of the request, or a failure while reading z, starts a new GetItems
                // on the UI thread. This repeats for as long as the requests keep failing.
                e.printStackTrace();
                // Retry loading the cart when the request fails; a task starts on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new GetItems().execute("");
                    }
                });
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Recomputed from the lists rather than reusing total. Example: items 40 plus shipping
            // 10 gives 50; with points 30 and max free 20 the discount is 20, leaving 30.
            float totalAmount=0;
            for (int i = 0; i < ItemsNames.size(); i++) {
                Log.d("here2",ItemsNames.get(i).toString());
                LisViewArray.add("عدد "+ItemsQuantities.get(i).toString()+ " "+ItemsNames.get(i).toString()+"  سعر "+Float.parseFloat(ItemsPrices.get(i).toString())+" اجمالي " +(Float.parseFloat(ItemsPrices.get(i).toString())*Float.parseFloat(ItemsQuantities.get(i).toString())));
                totalAmount=totalAmount+(Float.parseFloat(ItemsPrices.get(i).toString())*Float.parseFloat(ItemsQuantities.get(i).toString()));
            }
            LisViewArray.add("مصاريف توصيل "+memoryStorage.getShipping());
            LisViewArray.add("-----------------------------------------------------");
            totalAmount=totalAmount+memoryStorage.getShipping();
            LisViewArray.add("اجمالي الفاتورة قبل الخصم "+totalAmount);
            // When points equal max free, points is used; the value is the same either way.
            if (memoryStorage.getPoints()>memoryStorage.getMaxFree()){
                discount=memoryStorage.getMaxFree();
            }else {
                discount=memoryStorage.getPoints();
            }
            LisViewArray.add("خصم "+discount);
            LisViewArray.add("-----------------------------------------------------");
            totalAmount=totalAmount-discount;
            LisViewArray.add("اجمالي الفاتورة بعد الخصم "+totalAmount);
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this at once.
            runOnUiThread(new Runnable(){ @Override
            public void run() {
                arrayAdapter.notifyDataSetChanged();
                lv.invalidateViews();
            }
            });
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(CartConfirmActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("جاري التحميل");
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
    private class ConfirmOrder  extends AsyncTask<String, Void, String> {
        JSONObject y;
        ProgressDialog dialog;
        @Override
        protected String doInBackground(String... params) {

            try {
                JSONParser jParser = new JSONParser();
                // Each value is URL-encoded as UTF-8; discount is the float field, so it is sent
                // in a form such as 20.0.
                String queryone=CurrentInfo.sServerName+"type=addorder&custid="+(URLEncoder.encode(""+memoryStorage.getID(),"UTF-8"))+"&notes="+(URLEncoder.encode(etnotes.getText().toString(),"UTF-8"))+"&custtype="+(URLEncoder.encode(""+memoryStorage.getType(),"UTF-8"))+"&discount="+(URLEncoder.encode(""+discount,"UTF-8"))+"&vendorid="+(URLEncoder.encode(""+CurrentInfo.vendorID,"UTF-8"));
                Log.d("herex",queryone);
                y = jParser.getJSONFromUrl(queryone);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return "Executed";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(CartConfirmActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("جاري تأكيد الطلب");
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // A null reply or Success "0" counts as failure. A reply without Success throws
                // JSONException, which is logged with no message shown; finally still dismisses
                // the dialog.
                if (y == null || y.getString("Success").equals("0")) {
                    ShowMessage("تنبيه", "فشل عند تأكيد الطلب");
                } else {
                    // Points are lowered locally only; for example, 30 points with discount 20
                    // leave 10.
                    memoryStorage.setPoints(memoryStorage.getPoints()-discount);
                    ShowMessage2("تنبيه", "تهانينا تم الطلب بنحاج !");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                dialog.dismiss();
            }
        }
    }
    /**
     * The OK button only closes the dialog.
     */
    void ShowMessage(String title, String body) {
        new AlertDialog.Builder(this)
                .setIcon(this.getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                .setTitle(title)
                .setMessage(body)
                .setCancelable(false)
                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }
    void ShowMessage2(String title, String body) {
        new AlertDialog.Builder(this)
                .setIcon(this.getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                .setTitle(title)
                .setMessage(body)
                .setCancelable(false)
                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Opens HomeActivity in a new task; this activity is not finished here.
                        Intent i = new Intent(CartConfirmActivity.this, HomeActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }).show();
    }
    /**
     * Walks the view tree recursively and sets the font on every TextView, including EditText and
     * Button, which are subclasses. Only ViewGroups are descended into, and other views are left
     * unchanged.
     */
    void OverrideFonts(final ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTypeface(font);
            }else if (child instanceof Button) {
                ((Button) child).setTypeface(font);
            }else if (child instanceof TextView) {
                ((TextView) child).setTypeface(font);
            }else if (child instanceof ViewGroup) {
                OverrideFonts((ViewGroup) child);
            }
        }
    }
}
