/*
 * Loads the shipping cost, then the vendors for the stored area, in one background task, and shows
 * the vendors through VendorAdapter. The two requests fail independently: a failed shipping fetch
 * leaves the stored cost as it was, and the vendors still load. Parsed vendors collect in the
 * task's own list and reach the adapter's list on the UI thread in onPostExecute.
 */
package com.jaltelio.elattar;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the vendors that serve the stored area; VendorAdapter opens the chosen vendor's shop.
 * Every way into the shop passes here, so it also stores the shipping cost that CartConfirmActivity bills.
 */
public class VendorsActivity extends AppCompatActivity {
    /**
     * The list the adapter shows; only onPostExecute changes it.
     */
    ArrayList<VendorAreaModel> vendors = new ArrayList<>();
    MemoryStorage memoryStorage;
    RecyclerView recyclerView;
    VendorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendors);
        memoryStorage = new MemoryStorage(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VendorAdapter(this, vendors, recyclerView);
        recyclerView.setAdapter(adapter);
        new GetVendors().execute("");
    }

    public class GetVendors extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;
        /**
         * Filled off the UI thread, so the adapter's list is not changed while it may be drawn.
         */
        ArrayList<VendorAreaModel> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(VendorsActivity.this);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("جاري التحميل");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A null response or a non-numeric Shipping throws into the catch, and the last
                // stored shipping cost stays.
                JSONObject response = new JSONParser().getJSONFromUrl(CurrentInfo.sServerName + "type=getshipping");
                memoryStorage.setShipping(Float.parseFloat(response.getString("Shipping")));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String url = CurrentInfo.sServerName + "type=getvendors&area=" + URLEncoder.encode(memoryStorage.getArea(), "UTF-8");
                // A failed request throws here and no vendor is added. A bad field stops the loop,
                // but vendors parsed before it still show: with a non-numeric ID in the third
                // vendor, two of three are listed.
                JSONArray arr = new JSONParser().getJSONFromUrl(url).getJSONArray("vendors");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    VendorAreaModel model = new VendorAreaModel();
                    model.ID = Integer.parseInt(obj.getString("ID"));
                    // The answer was read as ISO-8859-1, so the bytes are decoded again as UTF-8
                    // to restore the Arabic text.
                    model.VendorName = new String(obj.getString("VendorName").getBytes("ISO-8859-1"), "UTF-8");
                    model.VendorNotes = new String(obj.getString("VendorNotes").getBytes("ISO-8859-1"), "UTF-8");
                    model.AreaLowLimit = Float.parseFloat(obj.getString("AreaLowLimit"));
                    model.VendorMinItems = Integer.parseInt(obj.getString("VendorMinItems"));
                    loaded.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // Appends, so running the task a second time would list each vendor twice.
            vendors.addAll(loaded);
            adapter.notifyDataSetChanged();
        }
    }
}
