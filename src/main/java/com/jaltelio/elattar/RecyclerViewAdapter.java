/*
 * Binds product rows from parallel lists, where one item's entries share a position in every list,
 * into RecyclerViewHolders built from item_list. The constructor stores the lists. When the
 * RecyclerView already has a LinearLayoutManager, it also adds a scroll listener that calls
 * OnLoadMoreListener once near the end, then waits for setLoad or setLoaded. Each bind fills the
 * name, price, unit, id and details, sets a sale label from the old and current prices, and loads
 * the item's image from the server.
 */
package com.jaltelio.elattar;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewHolders>{
    /**
     * Parallel lists: itemNames sets the row count, so every other list needs an entry at each of
     * its positions.
     */
    private List<String> itemNames;
    private List<String> itemPrices;
    private List<byte[]> itemImages;
    private List<String> itemIDs;
    private List<String> itemDetails;
    private List<String> itemSale;
    private List<String> itemsOld;
    private List<String> itemMax;
    private List<String> itemSubName;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    protected Context context;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    public RecyclerViewAdapter(Context context, List<String> itemNames, List<String> itemPrices
            , List<byte[]> itemImages,List<String> itemIDs,List<String> itemDetails
            ,List<String> itemSale ,List<String> itemsOld, List<String> itemMax, List<String> itemSubName, RecyclerView recyclerView) {
        // The lists are kept by reference, not copied; adding to them and then notifying the
        // adapter is how new rows appear.
        this.itemNames = itemNames;
        this.itemPrices = itemPrices;
        this.itemImages = itemImages;
        this.itemIDs = itemIDs;
        this.itemDetails = itemDetails;
        this.itemSale = itemSale;
        this.itemsOld = itemsOld;
        this.itemMax = itemMax;
        this.itemSubName = itemSubName;
        this.context = context;

        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With a threshold of 5, a list of five rows or fewer meets this on the first
                    // callback once any row is visible, because the last visible position plus 5
                    // is then at least the row count.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)){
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
        // A null name gives type 0 and a ProgressViewHolder; any other name gives type 1.
        return itemNames.get(position)!= null ? 1:0;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerViewHolders rcv =null;
        if (viewType == 1){
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
            rcv = new RecyclerViewHolders(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
            // ProgressViewHolder is built on the same item_list layout.
            rcv = new ProgressViewHolder(layoutView);

        }
        return rcv;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolders holder, int position) {
        if (holder instanceof RecyclerViewHolders)
        {
            try {
                try {
                    // A missing or non-numeric max is logged, and the rest of the row still binds.
                    holder.numberPicker.setMax(Integer.parseInt(itemMax.get(position).toString()));

                }catch (Exception ex) {
                    Log.d("maxexception", ex.getMessage());
                }

                holder.textTitle.setText(itemNames.get(position));
                holder.txtPrice.setText(itemPrices.get(position)+ " جنيه");
                holder.txtID.setText(itemIDs.get(position));
                holder.txtDetails.setText(itemDetails.get(position));
                holder.txtSubName.setText("الوحدة : "+itemSubName.get(position));
                Log.d("hereoldafter", itemSale + "");
                // Only the exact string False hides the label. Any other value, including false,
                // takes the discount branch and then needs a numeric old price.
                if(itemSale.get(position).toString().equals("False"))
                {
                    holder.txtSale.setVisibility(View.INVISIBLE);
                }else {
                    holder.txtSale.setVisibility(View.VISIBLE);
                    float oldPrice = Float.parseFloat(itemsOld.get(position));
                    float price = Float.parseFloat(itemPrices.get(position));
                    // The discount is the drop from the old price as a rounded percent: an old
                    // price of 50 and a price of 40 give (10 / 50) × 100 = 20, shown as 20%.
                    int percent = Math.round(((oldPrice - price) / oldPrice) * 100);
                    Log.d("hereoldafter", oldPrice+"/"+price+"/"+itemSale);

                    holder.txtSale.setText("خصم " + percent + "%");
                }
                // Built from the ID text just set, so item 42 loads items/42.jpg under
                // sServerNamePure, with R.drawable.icon if the load fails.
                String Url = CurrentInfo.sServerNamePure + "items/" + holder.txtID.getText().toString() + ".jpg";

                Picasso.with(context).load(Url).error(R.drawable.icon).into(holder.displayedImage);

            }catch(Exception ex3){
                // a row that fails to bind is left as it is
            }
        }else
        {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Same effect as setLoaded: both clear the flag so the next scroll near the end can call the
     * listener again.
     */
    public void setLoad() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return this.itemNames.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener{
        void onLoadMore();
    }

    public void setLoaded() {
        loading = false;
    }
    @Override
    public long getItemId(int position) {
        // Row ids equal positions, so an item's id changes when rows shift.
        return position;
    }
}
