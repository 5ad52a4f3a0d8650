/*
 * Binds one order's lines to RecyclerView rows through OrderDetailHolder. The constructor keeps
 * the caller's list. If the RecyclerView already has a LinearLayoutManager, it also adds a scroll
 * listener that calls the load-more listener when the end is near, then keeps a loading flag set
 * until setLoad or setLoaded clears it. Each row shows the line's name, prices and quantity and
 * loads the item image by its id.
 */
package com.jaltelio.elattar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailHolder>{
    /**
     * Set right after the load-more callback fires and cleared by setLoad or setLoaded; while it
     * is set, scrolling triggers no further callback.
     */
    private boolean loading;
    private RecyclerViewAdapter.OnLoadMoreListener onLoadMoreListener;

    protected Context context;
    ArrayList<OrderDetailModel> Details = new ArrayList<>();
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    public OrderDetailAdapter(Context context, ArrayList<OrderDetailModel> Details, RecyclerView recyclerView) {
        this.context = context;
        this.Details = Details;

        // The layout manager must be set on the RecyclerView before this constructor runs, or no
        // scroll listener is added.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Fires when the last visible row is within five of the end: with 20 rows, a
                    // last visible position of 15 gives 20 <= 20 and fires, while 14 gives 20 <=
                    // 19 and does not.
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
        // A null entry gets type 0 and any other entry type 1.
        return Details.get(position)!= null ? 1:0;
    }

    @Override
    public OrderDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate list_order_detail into an OrderDetailHolder.
        OrderDetailHolder rcv =null;
        if (viewType == 1){
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_detail, parent, false);
            rcv = new OrderDetailHolder(layoutView);
        } else {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_order_detail, parent, false);
            rcv = new OrderDetailHolder(layoutView);

        }
        return rcv;
    }

    @Override
    public void onBindViewHolder(final OrderDetailHolder holder, int position) {
        if (holder instanceof OrderDetailHolder)
        {
            // A null entry throws at the first field read, so the recycled row keeps showing its
            // old text.
            try {
                holder.txtName.setText(Details.get(position).Name);
                holder.txtPrice.setText("سعر الوحدة : "+Details.get(position).PriceOne);
                holder.txtQuantity.setText("الكمية : "+Details.get(position).Quantity);
                holder.txtTotal.setText("إجمالي : "+Details.get(position).PriceTotal);

                try{
                    // With ItemID 42 the URL is sServerNamePure followed by items/42.jpg; a failed
                    // load shows R.drawable.icon instead.
                    String Url = CurrentInfo.sServerNamePure+"items/"+Details.get(position).ItemID+".jpg";
                    Picasso.with(context).load(Url).error(R.drawable.icon).into(holder.iv);
                }catch(Exception ex)
                {
                    ex.printStackTrace();

                }
            }catch(Exception ex2){ex2.printStackTrace();}

        }
    }

    public void setLoad() {

        loading = false;
    }

    @Override
    public int getItemCount() {
        return Details.size();
    }

    public void setOnLoadMoreListener(RecyclerViewAdapter.OnLoadMoreListener onLoadMoreListener){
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
        return position;
    }
}
