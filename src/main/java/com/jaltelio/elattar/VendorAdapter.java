/*
 * Binds a list of vendors to a RecyclerView and, when a vendor card is tapped, loads that vendor's
 * categories and opens the home screen. The constructor attaches a scroll listener that asks for
 * more vendors near the end of the list. It then blocks further requests until setLoad or
 * setLoaded clears the loading flag. A tap stores the vendor in CurrentInfo, and GetCats2 fetches
 * its top-level categories and rewrites the CATS table. On success GetCats2 hands the ID and name
 * lists to CurrentInfo before starting HomeActivity.
 */
package com.jaltelio.elattar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorAdapter extends RecyclerView.Adapter<VendorHolder> {
        protected Context context;
        ArrayList<VendorAreaModel> Vendors;
        MemoryStorage memoryStorage;
        DBHelper db;
    private RecyclerViewAdapter.OnLoadMoreListener onLoadMoreListener;
        private boolean loading;
        /**
         * How many rows from the end the user must reach before a further load is requested.
         */
        private int visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount;
        public VendorAdapter(Context context, ArrayList<VendorAreaModel> Vendors, RecyclerView recyclerView) {
            this.context = context;
            this.Vendors = Vendors;
            db = new DBHelper(context);
            memoryStorage = new MemoryStorage(context);

            // Load-more tracking is installed only for a LinearLayoutManager. With any other
            // layout manager no load request is ever made.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Example: with 20 rows and row 15 the last visible, 20 <= 15 + 5
                            // holds, so a load is requested. loading then stays true, even if no
                            // listener is set, until setLoad or setLoaded resets it.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                loading = true;
                            }
                        }
                    });
        }
        }
        @Override
        public int getItemViewType(int position) {
            // Null entries get type 0, while real vendors get 1. Both types inflate the same
            // layout below.
            return Vendors.get(position) != null ? 1 : 0;
        }
        @Override
        public VendorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            VendorHolder vh;
            View v;
            if (viewType == 1) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vendor_list_item, parent, false);
                vh =  new VendorHolder(v);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vendor_list_item, parent, false);
                vh =  new VendorHolder(v);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(VendorHolder holder, int position) {
            //Sets the views in the ViewHolder
            if (holder instanceof VendorHolder) {
                    // Any exception while binding, including one from a null entry, is logged and
                    // leaves the recycled holder's views as they were.
                    try {
                        holder.txtName.setText(Vendors.get(position).VendorName) ;
                        holder.txtMinItems.setText("أقل عدد أصناف للطلب : " + Vendors.get(position).VendorMinItems) ;
                        holder.txtMinAmount.setText("أقل مبلغ للطلب : " + Vendors.get(position).AreaLowLimit) ;
                        Log.d("vendornotes", "" + Vendors.get(position).VendorNotes);
                        Log.d("vendornotes", Vendors.get(position).toString());
                        // Concatenating with an empty string turns a null note into the text null
                        // instead of throwing.
                        String notifyit = "" + Vendors.get(position).VendorNotes ;
                        holder.txtNotes.setText(notifyit);

                        try {
                            // Example: vendor ID 7 loads vendors/7.jpg under the plain server
                            // base. A failed load shows the icon drawable.
                            String url = CurrentInfo.sServerNamePure + "vendors/" + Vendors.get(position).ID + ".jpg" ;
                            Picasso.with(context)
                                    .load(url)
                                    .error(R.drawable.icon)
                                    .into(holder.iv);
                        } catch (Exception e ) {
                            e.printStackTrace();
                        }
                        holder.llCard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The vendor is stored globally before the fetch because GetCats2
                                // builds its URL from CurrentInfo.vendorID.
                                CurrentInfo.vendorID = Vendors.get(position).ID ;
                                CurrentInfo.vendorName = Vendors.get(position).VendorName ;
                                new GetCats2().execute("") ;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

            }

        }
    /**
     * Call this after the appended rows are shown, so scrolling can request the next batch.
     * setLoaded does the same.
     */
    public void setLoad() {
        loading = false;
    }
        @Override
        public int getItemCount() {
            return Vendors.size();
        }

        @Override
        public long getItemId(int position) {
                // Uses the position as the item ID, so IDs follow positions rather than vendors.
                return position;
        }

    public static interface OnLoadMoreListener {
        public void onLoadMore();
    }

    public void setOnLoadMoreListener(RecyclerViewAdapter.OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }
    /**
     * Runs on a worker thread behind a non-cancelable dialog. context must be an Activity for both
     * the dialog and the UI-thread cast.
     */
    public class GetCats2 extends AsyncTask<String,  Void, String> {
        ProgressDialog dialog ;
        ArrayList CatsIDs = new ArrayList();
        ArrayList CatsNames = new ArrayList();
        ArrayList<byte[]> CatsImages = new ArrayList<byte[]>();
        @Override
        protected String doInBackground(String... strings) {
            JSONParser  jParser = new JSONParser() ;
            // The custid value comes from MemoryStorage.getType(). Only spaces are escaped after
            // the URL is built.
            String cursUrl = CurrentInfo.sServerName + "type=getcats3&vendorid=" + CurrentInfo.vendorID + "&custid=" + memoryStorage.getType() ;
            Log.d("cats", cursUrl) ;
            cursUrl = cursUrl.replace(" ", "%20");
            try {
                final JSONObject json = jParser.getJSONFromUrl(cursUrl);
                try {
                    JSONArray arr = json.getJSONArray("cats") ;
                    // The fixed first entry with ID -10 is added only after the cats array has
                    // been read. So the lists stay empty whenever the request or the parse fails
                    // earlier, and onPostExecute checks for that.
                    CatsIDs.add(-10) ;
                    CatsNames.add("العروض") ;
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj =  arr.getJSONObject(i);
                        try {
                            CatsIDs.add(obj.getString("ID").toString()) ;
                        }
                        catch (JSONException e) { e.printStackTrace(); }
                        try {
                            String sm = new String(obj.getString("Name").toString().getBytes("ISO-8859-1"), "UTF-8") ;
                            CatsNames.add(sm) ;
                        }
                        catch (JSONException e) { e.printStackTrace(); }
                    }
                    Log.d("size", 0 + "") ;


                    ((Activity)context).runOnUiThread(new Runnable() {
                        public void run() {
                            // Clears every cached category, then inserts these as top-level rows
                            // with parent 0 and the flag No.
                            db.execSQL("DELETE FROM CATS");
                            for (int i = 0; i < CatsNames.size(); i++) {
                                // CatsIDs mixes the Integer -10 with server strings. Calling
                                // toString before parseInt handles both kinds.
                                int id = Integer.parseInt(CatsIDs.get(i).toString());
                                String name = CatsNames.get(i).toString();
                                // When CatsImages has no entry at index i, get throws and the
                                // catch saves the row with a null image instead.
                                try {
                                    db.InsertCat(id, name, 0, CatsImages.get(i), "No");
                                }
                                catch (Exception e){
                                    db.InsertCat(id, name, 0, null, "No");
                                }
                            }
                        }
                    });
                }catch (Exception e) { e.printStackTrace(); }
            }
            catch (Exception e) { e.printStackTrace() ; }
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss() ;
            // No answer: the shop is not opened on the previous vendor's categories.
            if (CatsIDs.isEmpty()) {
                Toast.makeText(context, "فشل عند الاتصال بالانترنت برجاء التحقق من توافر الشبكة", Toast.LENGTH_LONG).show();
                return;
            }
            // The shared lists are set before HomeActivity starts, so they hold this vendor's
            // categories, led by the -10 entry.
            CurrentInfo.IDs = CatsIDs ;
            CurrentInfo.Names = CatsNames ;
            context.startActivity(new Intent(context, HomeActivity.class));
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(context) ;
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage("جاري التحميل");
            dialog.show() ;
        }
        @Override
        protected void onProgressUpdate(Void... values) { }
    }
    }
