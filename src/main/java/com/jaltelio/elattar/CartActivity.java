/*
 * Loads the customer's cart for the current vendor and shows it through CartAdapter. The user can
 * continue to CartConfirmActivity only when the cart has at least the vendor's minimum number of
 * lines. onCreate starts two background tasks: GetMinItems reads that minimum into a field, and
 * GetItems downloads the cart lines and their images. The six public lists are the same objects
 * the adapter holds, so they are filled in place and the adapter is notified rather than replaced.
 */
package com.jaltelio.elattar;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {

    /**
     * For each JSON cart element, GetItems appends one entry per list when every field parses, so
     * index i across the lists describes one line. The raw lists hold Strings.
     */
    public ArrayList<Bitmap> ItemsImages = new ArrayList<>();
    public ArrayList ItemsIDs = new ArrayList<>();
    public ArrayList ItemsNames = new ArrayList<>();
    public ArrayList ItemsPrices = new ArrayList<>();
    public ArrayList ItemsQuantities = new ArrayList<>();
    public ArrayList ItemsMax = new ArrayList<>();
    Typeface font;
    ListView lv;
    Button btnConfirm;
    MemoryStorage memoryStorage;
    CartAdapter adapter;
    ImageView btnadd;
    Network network;
    /**
     * Keeps 0 until GetMinItems reads a value, so until then any cart, even an empty one, passes
     * the confirm check.
     */
    int minimum=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        font = Typeface.createFromAsset(getAssets(), "fonts/droid.ttf");

        lv = (ListView)findViewById(R.id.listView2);
        btnConfirm =(Button)findViewById(R.id.btnConfirm);
        memoryStorage = new MemoryStorage(this);
        network = new Network(this);
        btnConfirm.setTypeface(font);

        // Receives the list objects themselves and the stored customer ID. Later additions to
        // these lists become visible after notifyDataSetChanged.
        adapter =
                new CartAdapter(this,ItemsIDs,ItemsNames,ItemsPrices,ItemsQuantities,ItemsImages,ItemsMax,memoryStorage.getID());

        lv.setAdapter(adapter);

        adapter.notifyDataSetChanged();


        // On platforms where AsyncTask.execute uses the shared serial executor, GetMinItems
        // finishes its background work before GetItems starts.
        new GetMinItems().execute("");

        new GetItems().execute("");



        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts distinct cart lines, not the total quantity. With a minimum of 3, a cart
                // of 2 lines shows the dialog and a cart of 3 lines proceeds.
                if(ItemsIDs.size()>=minimum){
                    Intent intent = new Intent(CartActivity.this, CartConfirmActivity.class);
                    startActivity(intent);
                }else{

                    new AlertDialog.Builder(CartActivity.this)
                            .setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
                            .setTitle("العربة لا تكفي")
                            .setMessage("الأصناف أقل من الحد الأدنى للطلب وهو على الأقل "+minimum)
                            .setCancelable(false)
                            .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .show();

                }
            }
        });

    }




    /**
     * Reads the vendor's minimum line count into the activity's minimum field, with no progress
     * dialog.
     */
    private class GetMinItems extends AsyncTask<String, Void, String> {

        JSONObject y = null;


        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {


            String xdata="";


            // Any exception is swallowed, which leaves y null and minimum unchanged.
            try {

                JSONParser parser = new JSONParser();
                xdata="type=getminitems&vendorid="+CurrentInfo.vendorID;
                String what = CurrentInfo.sServerName+xdata;
                y = parser.getJSONFromUrl(what);
                Log.d("here",what);
            } catch (Exception e) {
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            if(result==null){
                return;
            }

            if(y!=null){
                super.onPostExecute(result);
                try {
                    // The server sends the minimum as a string, which is parsed to an int here. If
                    // the key is missing, the JSONException is logged and the previous value
                    // stays.
                    minimum=Integer.parseInt(y.getString("minimum"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Downloads the cart and one thumbnail per line while a blocking progress dialog is shown,
     * then hands the results to the UI thread.
     */
    public class GetItems extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog was created in onPreExecute, so it is always non-null here.
            if (dialog.isShowing()){
                dialog.dismiss();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();



            //show dialog
            dialog = new ProgressDialog(CartActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("جاري التحميل");
            dialog.show();

        }

        @Override

        protected String doInBackground(String... arg0) {

            JSONParser parser = new JSONParser();
            // Only spaces are escaped below; the vendor and customer IDs are inserted as they are.
            String what = CurrentInfo.sServerName+"type=getcart&custid="+memoryStorage.getID()+"&vendorid="+CurrentInfo.vendorID;
            what = what.replace(" ", "%20");
            Log.d("here2",what);
            JSONObject y = null;
            // The lines are collected here and handed to the adapter's lists on the UI thread, so the
            // list never finds its content changed between two layouts.
            final ArrayList ItemsIDs = new ArrayList<>(), ItemsNames = new ArrayList<>(), ItemsPrices = new ArrayList<>(),
                    ItemsQuantities = new ArrayList<>(), ItemsMax = new ArrayList<>();
            final ArrayList<Bitmap> ItemsImages = new ArrayList<>();

            try {
                // If this returns null, the getJSONArray call below throws and the catch leaves
                // the cart empty.
                y = parser.getJSONFromUrl(what);


                try {
                    JSONArray jsonArray = y.getJSONArray("items");


                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject child = jsonArray.getJSONObject(i);
                        try {
                            ItemsIDs.add(child.getString("ItemID").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            String Name = child.getString("Name").toString();
                            // Takes the string's ISO-8859-1 bytes and reads them again as UTF-8.
                            // This restores text whose UTF-8 bytes were read as single-byte
                            // characters.
                            Name = new String(Name.getBytes("ISO-8859-1"), "UTF-8");

                            ItemsNames.add(Name);
                            Log.d("here",Name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        try {
                            // Customer type 0 reads SellPrice; any other type reads SellPrice2.
                            // The maximum-order field below is chosen the same way.
                            if(memoryStorage.getType()==0){
                                String Price = child.getString("SellPrice").toString();
                                Price = new String(Price.getBytes("ISO-8859-1"), "UTF-8");
                                ItemsPrices.add(Price);
                            }else{
                                String Price = child.getString("SellPrice2").toString();
                                Price = new String(Price.getBytes("ISO-8859-1"), "UTF-8");
                                ItemsPrices.add(Price);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {

                            String Quantity = child.getString("Quantity").toString();
                            Quantity = new String(Quantity.getBytes("ISO-8859-1"), "UTF-8");
                            ItemsQuantities.add(Quantity);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // Type 0 uses MaximumOrder, and every other type uses MaximumOrder2,
                            // matching the price choice above.
                            if(memoryStorage.getType()==0){
                                String Quantity = child.getString("MaximumOrder").toString();
                                Quantity = new String(Quantity.getBytes("ISO-8859-1"), "UTF-8");
                                ItemsMax.add(Quantity);

                            }else{
                                String Quantity = child.getString("MaximumOrder2").toString();
                                Quantity = new String(Quantity.getBytes("ISO-8859-1"), "UTF-8");
                                ItemsMax.add(Quantity);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // The image path is built from sServerNamePure, the items folder and
                            // the item ID with a .jpg extension.
                            String imgurl=CurrentInfo.sServerNamePure+ "items/" + child.getString("ItemID").toString()+".jpg";
                            imgurl = imgurl.replace(" ","%20");
                            Log.d("here",imgurl);
                            Bitmap bitmap;
                            try {
                                InputStream in = (InputStream) new URL(imgurl).getContent();
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // A sample size of 8 decodes at one eighth of the width and
                                // height. An 800x800 image becomes 100x100, or 1/64 of the pixels.
                                options.inSampleSize = 8;
                                Bitmap bitmap1 = BitmapFactory.decodeStream(in,null,options);
                                in.close();
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality value 100 has no effect. The
                                // decoded bitmap is a fresh decode of the same pixels.
                                bitmap1.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                byte[] fileInBytes = baos.toByteArray();
                                Bitmap decodedByte = BitmapFactory.decodeByteArray(fileInBytes, 0, fileInBytes.length);
                                ItemsImages.add(decodedByte);

                            } catch (Exception e) {
                                // Any failure, including a download error or a null decode, falls
                                // back to the bundled iconr image. Each element that reaches this
                                // point still adds one image.
                                bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.iconr)).getBitmap();
                                ItemsImages.add(bitmap);
                            }
                        } catch (Exception e) {}
                    }// for loop

                    // Uses addAll, so the new lines are appended after anything already in the
                    // lists.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CartActivity.this.ItemsIDs.addAll(ItemsIDs);
                            CartActivity.this.ItemsNames.addAll(ItemsNames);
                            CartActivity.this.ItemsPrices.addAll(ItemsPrices);
                            CartActivity.this.ItemsQuantities.addAll(ItemsQuantities);
                            CartActivity.this.ItemsMax.addAll(ItemsMax);
                            CartActivity.this.ItemsImages.addAll(ItemsImages);
                            adapter.notifyDataSetChanged();
                            // Redraws the rows already on screen as well as notifying the adapter
                            // of new data.
                            lv.invalidateViews();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


            // This runnable is posted to the main thread before the task's result is delivered, so
            // the lists are filled before onPostExecute dismisses the dialog.
            return "Executed";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
