/*
 * Lists a customer's orders fetched from the server. onCreate starts GetOrders, which shows a
 * blocking progress dialog, requests the getorders query for the customer id kept in
 * MemoryStorage, and parses the JSON items array into OrderModel objects with their
 * OrderDetailModel lines. On the UI thread the parsed orders are appended to the orders field and
 * the adapter is notified. The dialog is dismissed when the task finishes. The RecyclerView uses a
 * LinearLayoutManager subclass with predictive animations turned off.
 */
package com.jaltelio.elattar;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersActivity extends AppCompatActivity{
    /**
     * Passed to the OrderAdapter in onCreate and filled only on the UI thread by GetOrders.
     */
    ArrayList<OrderModel> orders = new ArrayList<>();
    MemoryStorage memoryStorage;
    private RecyclerView recyclerView;
    private OrderAdapter recyclerViewAdapter;
    private LinearLayoutManager linearLayoutManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        memoryStorage = new MemoryStorage(this);
        linearLayoutManager = new LinearLayoutManager(this);
        // Started before recyclerViewAdapter is assigned. onPreExecute runs here at once and shows
        // the dialog. The results reach the adapter through runOnUiThread, whose Runnable is
        // queued and runs only after onCreate has returned and set the field.
        new GetOrders().execute("");
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);

        LinearLayoutManagerWrapper myLayoutManager = new LinearLayoutManagerWrapper(OrdersActivity.this,LinearLayoutManager.VERTICAL,false);

        recyclerView.setLayoutManager(myLayoutManager);
        recyclerViewAdapter = new OrderAdapter(OrdersActivity.this,orders, recyclerView);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setItemViewCacheSize(100);
        // The listener's body is empty, so no further orders are requested through it.
        recyclerViewAdapter.setOnLoadMoreListener(new RecyclerViewAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });
    }
    /**
     * The String argument is not read, and the returned text only leads to onPostExecute.
     */
    public class GetOrders extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses the dialog whether or not parsing succeeded, because doInBackground
            // catches the exceptions from its fetch and parse.
            if(dialog.isShowing())
            {
                dialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog =new ProgressDialog(OrdersActivity.this);
            // Back presses and outside touches do not close the dialog, so it stays up until
            // onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setMessage("جاري التحميل");
            dialog.show();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }
        @Override
        protected String doInBackground(String... strings) {

            JSONParser jsonParser = new JSONParser();
            // The id from memoryStorage.getID() becomes the custid parameter. Only spaces are then
            // replaced, by %20; no other character is escaped.
            String url = CurrentInfo.sServerName+"type=getorders&custid="+memoryStorage.getID();
            String encodedURL = url.replace(" " , "%20");
            Log.d("herex", encodedURL);
            // The orders are collected here and handed to the adapter's list on the UI thread.
            final ArrayList<OrderModel> orders = new ArrayList<>();

            try {
                JSONObject json = jsonParser.getJSONFromUrl(encodedURL);
                JSONArray jOrders = null;
                JSONObject orderObject;
                try {
                    jOrders = json.getJSONArray("items");
                    for (int i = 0; i < jOrders.length(); i++) {
                        OrderModel model = new  OrderModel();

                        orderObject = jOrders.getJSONObject(i);
                        try {
                            // Each header field has its own try. A missing or unparsable value
                            // leaves the default (0 for ID and Shipping, null for strings), and
                            // the order is still kept.
                            model.ID = Integer.parseInt(orderObject.getString("ID").toString());
                        }catch (JSONException | NumberFormatException e){ e.printStackTrace();}
                        try {
                            // Re-encodes the text as ISO-8859-1 bytes and decodes those bytes as
                            // UTF-8; characters above U+00FF become '?' before the decoding.
                            model.VendorName = new String(orderObject.getString("VendorName").toString().getBytes("ISO-8859-1"),"UTF-8");
                        }catch (JSONException e){ e.printStackTrace();}
                        try {
                            model.OrderDate = new String(orderObject.getString("OrderDate").toString().getBytes("ISO-8859-1"),"UTF-8");
                        }catch (JSONException e){ e.printStackTrace();}
                        try {
                            model.isConfirmed = new String(orderObject.getString("IsConfirmed").toString().getBytes("ISO-8859-1"),"UTF-8");
                        }catch (JSONException e){ e.printStackTrace();}
                        try {
                            model.Notes = new String(orderObject.getString("Notes").toString().getBytes("ISO-8859-1"),"UTF-8");
                        }catch (JSONException e){ e.printStackTrace();}
                        try {
                            model.Shipping = Float.parseFloat(orderObject.getString("Shipping").toString());
                        }catch (JSONException | NumberFormatException e){ e.printStackTrace();}
                        //FILLING DETAILS
                        JSONArray itemsArray = orderObject.getJSONArray("Details");
                        // Reached only if getJSONArray above found Details. Otherwise its
                        // JSONException skips the rest of the loop and runOnUiThread, so no orders
                        // are shown at all.
                        ArrayList<OrderDetailModel> detailsModel = new ArrayList<>();
                        // A line with a missing or malformed field is logged and left out.
                        for(int nn=0;nn<itemsArray.length();nn++) {
                            try {
                                OrderDetailModel detailsItem = new OrderDetailModel();
                                JSONObject detailObject = itemsArray.getJSONObject(nn);

                                detailsItem.ItemID = Integer.parseInt(detailObject.getString("ItemID").toString());
                                detailsItem.Name = new String(detailObject.getString("Name").toString().getBytes("ISO-8859-1"),"UTF-8");
                                detailsItem.Quantity = Integer.parseInt(detailObject.getString("Quantity").toString());
                                detailsItem.PriceOne = Float.parseFloat(detailObject.getString("PriceOne").toString());
                                // PriceTotal is taken as sent, not computed from PriceOne and
                                // Quantity.
                                detailsItem.PriceTotal = Float.parseFloat(detailObject.getString("PriceTotal").toString());
                                detailsModel.add(detailsItem);
                            }catch (Exception e){ e.printStackTrace();}
                        }

                        model.Details = detailsModel;
                        orders.add(model);
                    }
                    // Adapter data must change on the UI thread, so the local list is handed over
                    // in a Runnable.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Reversed so the last order from the server shows first.
                            Collections.reverse(orders);
                            // Appends to whatever the list already holds, so a second run of
                            // GetOrders would add every order again.
                            OrdersActivity.this.orders.addAll(orders);
                            // Rebinds every row: rows the list already showed are reordered too.
                            recyclerViewAdapter.notifyDataSetChanged();
                            recyclerViewAdapter.setLoaded();

                        }
                    });
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            } catch (Exception ex){ex.printStackTrace();}

            return "Executed";
        }
    }
    /**
     * Matches the wrapper in OrderDetails: predictive item animations are turned off.
     */
    public class LinearLayoutManagerWrapper extends LinearLayoutManager {
        public LinearLayoutManagerWrapper(Context context) {
            super(context);
        }

        public LinearLayoutManagerWrapper(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public LinearLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

}
