/*
 * Shows a page of products in a RecyclerView inside a fragment hosted by HomeActivity.
 * onViewCreated reads the subcategory id and search word from the host, sets up the list, then
 * starts GetItems. GetItems shows a loading dialog on the first run, builds one of three server
 * URLs, and parses the JSON reply into page-local lists on a background thread. It then posts
 * those lists to the main thread, where they are appended to the field lists that were handed to
 * the adapter, and the adapter is told which range was inserted.
 */
package com.jaltelio.elattar;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsActivity extends Fragment {


    private LinearLayoutManager linearLayoutManager;
    private Handler handler;

    MemoryStorage memoryStorage;

    private RecyclerView recyclerView;


    View view;

    /**
     * Selects the request: above 0 is a category id, -10 asks for offers, and any other value,
     * including the default 0, runs a search.
     */
    int subcatid = 0;
    /**
     * ID of the last item parsed, written from the background thread; search requests send it as
     * their id parameter, starting from 0.
     */
    int lastid = 0;
    String searchword = "";
    /**
     * Set only while the first load is pending: onPreExecute shows the dialog and onPostExecute
     * dismisses it and clears the flag.
     */
    boolean firstrun = true;

    /**
     * Parallel per-product lists: the same list objects go to the adapter's constructor and are
     * grown in place by GetItems, one entry per parsed field.
     */
    ArrayList ItemsIDs = new ArrayList();		  	// Products ID
    ArrayList ItemsNames = new ArrayList();		  	// Products Names
    ArrayList ItemsPrices = new ArrayList();		// Products Prices
    ArrayList ItemsDetails = new ArrayList();		// Products Details
    ArrayList ItemsSale = new ArrayList();		    // Products Sale Flag
    ArrayList ItemsOld = new ArrayList();	    	// Products Old Price
    ArrayList ItemsMax = new ArrayList();           // Products Maximum Order
    ArrayList ItemsSubNames = new ArrayList();		// Products Sub Names
    ArrayList<byte[]> ItemsImages = new ArrayList<byte[]>();        // Products Images in byte[] format

    /**
     * Stays -1 when the fragment has no arguments; Bundle.getInt yields 0 when the key is absent
     * from existing arguments.
     */
    int carousel = -1;

    private static final String TAG = "ItemsActivity";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        return inflater.inflate(R.layout.activity_items, container, false);
    }


    private RecyclerViewAdapter recyclerViewAdapter;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        HomeActivity homeActivity = (HomeActivity) getActivity();

        try {
            // getArguments() is null when none were set, and the empty catch then leaves carousel
            // at -1.
            Bundle bundle = this.getArguments();
            carousel = bundle.getInt("carousel");
        }catch(Exception e){}

        subcatid = homeActivity.GetSubItemActivityID();
        // Resetting the host's id to 0 means the next ItemsActivity that finds no new id takes the
        // search branch.
        homeActivity.SetSubItemActivityID(0);

        searchword = homeActivity.GetSearch();

        handler = new Handler();
        memoryStorage = new MemoryStorage(getActivity());

        linearLayoutManager = new LinearLayoutManager(getActivity());
        // The fetched page reaches the adapter through runOnUiThread, which from a background
        // thread posts to the main thread; it therefore runs after this method returns, when
        // recyclerViewAdapter is already assigned.
        new GetItems().execute("");


        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManagerWrapper llm = new LinearLayoutManagerWrapper(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerViewAdapter = new RecyclerViewAdapter(getActivity(), ItemsNames, ItemsPrices, ItemsImages, ItemsIDs, ItemsDetails, ItemsSale, ItemsOld, ItemsMax, ItemsSubNames, recyclerView);

        recyclerView.setAdapter(recyclerViewAdapter);

        // Keeps up to 100 off-screen item views bound, so scrolling back to them does not rebind
        // them.
        recyclerView.setItemViewCacheSize(100);

        recyclerViewAdapter.setOnLoadMoreListener(new RecyclerViewAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });




    }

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
        /**
         * Returning false makes RecyclerView skip the predictive pre-layout pass when it animates
         * item changes.
         */
        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }


    private List<String> getFirstData() {
        List<String> data = new ArrayList<>();
        data.add("one");
        return data;
    }


    /**
     * Runs as an AsyncTask: onPreExecute on the main thread, doInBackground on a worker thread,
     * then onPostExecute on the main thread.
     */
    public class GetItems extends AsyncTask<String, Void, String> {

        /**
         * Created only on the first run, so it may be null later; onPostExecute reads it only
         * under the same firstrun check.
         */
        ProgressDialog pdLoading;

        protected String doInBackground(String... params) {

            // Initiating Parser Class
            JSONParser jParser = new JSONParser();
            // The page is collected here and handed to the adapter's lists on the UI thread.
            final ArrayList ItemsIDs = new ArrayList(), ItemsNames = new ArrayList(), ItemsPrices = new ArrayList(),
                    ItemsDetails = new ArrayList(), ItemsSale = new ArrayList(), ItemsOld = new ArrayList(),
                    ItemsMax = new ArrayList(), ItemsSubNames = new ArrayList();

            // Example: subcatid 5 and type 1 give "...type=getitems&father=5&id=1&vendorId=..."
            // appended to the server name; a search sends lastid as id instead of the type.
            String url = "";
            if(subcatid > 0)
                url = CurrentInfo.sServerName + "type=getitems&father=" + subcatid + "&id="
                        + memoryStorage.getType()+"&vendorId="+ CurrentInfo.vendorID;
            else if(subcatid == -10) // special Items ( Offers )
                url = CurrentInfo.sServerName + "type=getitemsoffers2&id="
                        + memoryStorage.getType()+"&vendorId="+ CurrentInfo.vendorID;
            else
                url = CurrentInfo.sServerName + "type=getitemssearch&search=" + Uri.encode(searchword) + "&id="
                        + lastid+"&vendorId="+ CurrentInfo.vendorID;

                // The search word is encoded above; any other space becomes %20.
                url = url.replace(" ", "%20");
                Log.d("here2", url);
            // Any failure in fetching or parsing is only printed; nothing is appended, and
            // onPostExecute still runs and dismisses the dialog.
            try {
                // Getting JSON from URL
                JSONObject json = jParser.getJSONFromUrl(url);
                // Getting array of items
                try {

                    // A reply without "items" throws here, and the catch below drops the whole
                    // page.
                    JSONArray  items = json.getJSONArray("items");

                    // looping through all items
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject c = items.getJSONObject(i);

                        // Storing each json item in the lists

                        try {
                            // Integer.parseInt throws NumberFormatException, which this
                            // JSONException catch does not handle. One non-numeric ID therefore
                            // ends the loop and skips the append for the whole page.
                            ItemsIDs.add(c.getString("ID").toString());
                            lastid = Integer.parseInt(c.getString("ID").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Re-encoding as ISO-8859-1 recovers the raw bytes one per char, and
                            // decoding them as UTF-8 rebuilds text whose UTF-8 bytes were read as
                            // Latin-1; for example, two Latin-1 chars become one Arabic letter.
                            ItemsNames.add( new String(c.getString("Name").toString().getBytes("ISO-8859-1"), "UTF-8"));
                            Log.d("here", new String(c.getString("Name").toString().getBytes("ISO-8859-1"), "UTF-8"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // A stored type of 0 selects the base keys, and any other type selects
                            // the keys ending in "2"; the same rule holds for MaximumOrder,
                            // IsSale, SubName and OldPrice. Each field has its own try, so a
                            // missing key skips only that field's entry for this item.
                            if(memoryStorage.getType() == 0)
                                ItemsPrices.add(new String( c.getString("SellPrice").toString().getBytes("ISO-8859-1"), "UTF-8"));
                            else
                                ItemsPrices.add(new String( c.getString("SellPrice2").toString().getBytes("ISO-8859-1"), "UTF-8"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if(memoryStorage.getType() == 0)
                                ItemsMax.add(new String( c.getString("MaximumOrder").toString().getBytes("ISO-8859-1"), "UTF-8"));
                            else
                                ItemsMax.add(new String( c.getString("MaximumOrder2").toString().getBytes("ISO-8859-1"), "UTF-8"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            ItemsDetails.add(new String(c.getString("Details").toString().getBytes("ISO-8859-1"), "UTF-8"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if(memoryStorage.getType() == 0)
                                ItemsSale.add( new String( c.getString("IsSale").toString().getBytes("ISO-8859-1"), "UTF-8"));
                            else
                                ItemsSale.add( new String( c.getString("IsSale2").toString().getBytes("ISO-8859-1"), "UTF-8"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if(memoryStorage.getType() == 0)
                                ItemsSubNames.add(new String( c.getString("SubName").toString().getBytes("ISO-8859-1"), "UTF-8"));
                            else
                                ItemsSubNames.add(new String( c.getString("SubName2").toString().getBytes("ISO-8859-1"), "UTF-8"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            if(memoryStorage.getType() == 0)
                                ItemsOld.add(new String( c.getString("OldPrice").toString().getBytes("ISO-8859-1"), "UTF-8"));
                            else
                                ItemsOld.add(new String( c.getString("OldPrice2").toString().getBytes("ISO-8859-1"), "UTF-8"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // doInBackground runs off the main thread, so the page is added and announced
                    // on the UI thread, as one range after the rows already there.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // The current size is the position of the first new row: with 20 rows
                            // shown and a page of 10, start is 20 and rows 20 to 29 are announced.
                            int start = ItemsActivity.this.ItemsNames.size();
                            ItemsActivity.this.ItemsIDs.addAll(ItemsIDs);
                            ItemsActivity.this.ItemsNames.addAll(ItemsNames);
                            ItemsActivity.this.ItemsPrices.addAll(ItemsPrices);
                            ItemsActivity.this.ItemsDetails.addAll(ItemsDetails);
                            ItemsActivity.this.ItemsSale.addAll(ItemsSale);
                            ItemsActivity.this.ItemsOld.addAll(ItemsOld);
                            ItemsActivity.this.ItemsMax.addAll(ItemsMax);
                            ItemsActivity.this.ItemsSubNames.addAll(ItemsSubNames);
                            // Unqualified ItemsNames here is the page-local list from
                            // doInBackground, so the count is the page size rather than the new
                            // total.
                            recyclerViewAdapter.notifyItemRangeInserted(start, ItemsNames.size());
                            recyclerViewAdapter.setLoaded();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            // The value is fixed, and onPostExecute ignores it.
            return "Executed";


        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            try {

                // Dismiss the progress dialog after done
                if(firstrun) {
                    // Any exception here is swallowed before firstrun is cleared, so the flag can
                    // stay true.
                    if (pdLoading.isShowing())
                        pdLoading.dismiss();

                    firstrun = false;
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(firstrun) {
                // Showing progress dialog on the first load
                pdLoading = new ProgressDialog(getActivity());
                // The dialog cannot be dismissed by the user, so it stays up until onPostExecute
                // closes it.
                pdLoading.setCancelable(false);
                pdLoading.setCanceledOnTouchOutside(false);
                pdLoading.setMessage("جاري التحميل");
                pdLoading.show();
            }
        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }
}
