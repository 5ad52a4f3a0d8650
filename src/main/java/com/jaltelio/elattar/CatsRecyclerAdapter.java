/*
 * Shows a list of categories, one row per entry in two parallel lists of names and IDs, and asks a
 * listener for more rows as the user scrolls near the end. Each bound row sets its title, loads
 * its picture from the server by category ID, and opens a new fragment in the hosting HomeActivity
 * when the picture is tapped. The loading flag links the scroll listener and setLoad/setLoaded:
 * once a load is requested, no further request fires until the owner resets the flag.
 */
package com.jaltelio.elattar;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class CatsRecyclerAdapter extends RecyclerView.Adapter<CatsRecyclerHolder>
{
    /**
     * Read in parallel with itemIDs: index i of both lists describes the same row, and itemNames
     * alone sets the row count.
     */
    private List<String> itemNames;
    private List<String> itemIDs;
    /**
     * Number of rows past the last visible one at which a load-more request is triggered.
     */
    private int visibleThreshold = 5;


    protected Context context;


    private RecyclerViewAdapter.OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment a load is requested until setLoad or setLoaded clears it.
     */
    private boolean loading;

    private int lastVisibleItem, totalItemCount;
    public CatsRecyclerAdapter(Context context, List<String> ItemNames,List<String> ItemIDs, RecyclerView recyclerView) {
        this.itemNames = ItemNames;
        this.itemIDs = ItemIDs;
        this.context = context;
        // The scroll listener is attached only for a LinearLayoutManager; with any other layout
        // manager load-more never fires.
        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager){

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);


                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With 20 items and last visible position 15, 20 <= 15 + 5 holds and a load is
                    // requested; at position 14, 20 <= 19 fails.
                    if(!loading && totalItemCount <= (lastVisibleItem+visibleThreshold)){
                        // End has been reached


                        if(onLoadMoreListener!=null)
                        {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so scrolling stays quiet until
                        // the flag is reset.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Rows with a null name get view type 0, the rest type 1.
        return itemNames.get(position) != null ? 1 : 0;
    }





    @Override
    public CatsRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        CatsRecyclerHolder holder;
        View loadingView;
        // Both view types inflate the same list_cat layout.
        if(viewType == 1){
            loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cat,parent,false);
            holder = new CatsRecyclerHolder(loadingView);
        }else{
            loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_cat,parent,false);
            holder = new CatsRecyclerHolder(loadingView);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(final CatsRecyclerHolder Holder, final int position) {
        Log.e("here123",String.valueOf(itemIDs.get(0)));
        if(Holder instanceof CatsRecyclerHolder){
            // the image is only loaded when the title could be set
            try
            {
                Holder.textTitle.setText(itemNames.get(position));
                try{

                    // The server base already ends in a query separator, so the action and ID are
                    // appended directly.
                    String url = CurrentInfo.sServerName +"type=getcatphoto&id="+itemIDs.get(position);

                    Log.e("here123",url);
                    // Picasso loads the image asynchronously and shows the icon drawable if the
                    // download fails.
                    Picasso.with(context).load(url).error(R.drawable.icon).into(Holder.displayedImage);

                }catch (Exception ex){}
            }catch (Exception ex){ex.printStackTrace();}
            // The handler captures the position at bind time and parses that row's ID as an
            // integer on each tap.
            Holder.displayedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("clicked",String.valueOf(Integer.parseInt(String.valueOf(itemIDs.get(position)))));
                    // The ID -10 is handled on its own path: it sets the sub-item ID on the
                    // activity and shows ItemsActivity instead of SubCatActivity.
                    if((Integer.parseInt(String.valueOf(itemIDs.get(position)))) == -10) {

                        Log.d("clicked2",String.valueOf(Integer.parseInt(String.valueOf(itemIDs.get(position)))));

                        // The cast requires the adapter's context to be a HomeActivity.
                        HomeActivity activity = ((HomeActivity)context);
                        activity.SetSubItemActivityID(-10);
                        ItemsActivity ld = new ItemsActivity();
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

                        String backStateName = ld.getClass().getName();

                        ft.replace(R.id.fragment_placeholder, ld);
                        ft.addToBackStack(backStateName);
                        ft.commit();

                        return;
                    }
                    // The chosen ID is handed to the next screen through the shared static field,
                    // not through fragment arguments.
                    CurrentInfo.SubActivityID = Integer.parseInt(String.valueOf(itemIDs.get(position)));
                    HomeActivity activity = ((HomeActivity)context);



                    SubCatActivity ld = new SubCatActivity();
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

                    String backStateName = "subcat";

                    ft.replace(R.id.fragment_placeholder, ld);
                    ft.addToBackStack(backStateName);
                    ft.commit();
                }
            });
        }



    }


    public void setLoad()
    {
        loading=false;
    }
    @Override
    public int getItemCount() {
        return this.itemNames.size();
    }

    public void setOnLoadMoreListener(RecyclerViewAdapter.OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener = onLoadMoreListener;
    }
    /**
     * Same effect as setLoad: clears the flag so the next scroll near the end can request more
     * rows.
     */
    public void setLoaded(){
        loading = false;
    }
    @Override
    public long getItemId(int position) {
        // The item ID is simply the row position.
        return position;
    }



    public interface OnLoadMoreListener{
        void onLoadMore();
    }
}
