/*
 * Binds a list of OrderModel entries to list_order rows in a RecyclerView and supports load-more
 * paging. The constructor attaches a scroll listener when the layout manager is linear; once the
 * last visible row comes within visibleThreshold of the end it calls the registered listener and
 * sets loading, so the callback fires once per page until setLoad or setLoaded clears the flag.
 * Tapping a row's details button hands that order's Details to CurrentInfo and opens OrderDetails.
 */
package com.jaltelio.elattar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter<OrderHolder> {

    ArrayList<OrderModel> Orders = new ArrayList<OrderModel>();
    protected Context context;

    private int lastVisibleItem, totalItemCount;
    private boolean loading;
    private RecyclerViewAdapter.OnLoadMoreListener onLoadMoreListener;

    public OrderAdapter(Context context, ArrayList<OrderModel> aOrders, RecyclerView recyclerView) {
        this.context = context;
        // The caller's list is kept by reference, so items the caller adds to it appear after a
        // notify call without being passed in again.
        this.Orders = aOrders;

        // Other layout managers get no scroll listener, so load-more never fires for them.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With visibleThreshold 5, 20 items and last visible position 15 trigger
                    // loading since 20 <= 20; field initializers run before the constructor body,
                    // so the threshold is already 5 here.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even without a listener, so scrolling stops triggering until setLoad
                        // or setLoaded resets it.
                        loading = true;
                    }
                }
            });
        }
    }

    private int visibleThreshold = 5;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries get type 0, but both types inflate the same list_order layout.
        return Orders.get(position) != null ? 1 : 0;
    }

    @Override
    public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OrderHolder viewHolder;
        View v;
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_order, parent, false);
            viewHolder = new OrderHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_order, parent, false);
            viewHolder = new OrderHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(OrderHolder holder, final int position) {
        if (holder instanceof OrderHolder) {

            try {
                // Only the first 10 characters of OrderDate are shown; a shorter date throws, and
                // the catch below leaves the remaining fields of the row unset for this bind.
                holder.txtDate.setText(Orders.get(position).OrderDate.substring(0,10));
                // Status is matched by substring in order: "1" is tested before "2", so a value
                // containing both shows as the first case; anything else shows as unconfirmed in
                // red.
                if (Orders.get(position).isConfirmed.toString().contains("1")) {
                    holder.txtStatus.setText("مقبول");
                    holder.txtStatus.setTextColor(Color.GREEN);
                    holder.txtID.setText("رقم الفاتورة : " + Orders.get(position).ID);
                    holder.txtID.setVisibility(View.VISIBLE);
                } else if (Orders.get(position).isConfirmed.toString().contains("2")) {
                    holder.txtStatus.setText("تم التسليم");
                    holder.txtStatus.setTextColor(Color.GREEN);
                    holder.txtID.setText("رقم الفاتورة : " + Orders.get(position).ID);
                    holder.txtID.setVisibility(View.VISIBLE);
                } else {
                    holder.txtStatus.setText("لم يتم التأكيد");
                    holder.txtStatus.setTextColor(Color.RED);
                    holder.txtID.setText("رقم الفاتورة : " + Orders.get(position).ID);
                    holder.txtID.setVisibility(View.VISIBLE);
                }
                holder.txtVendorName.setText("البائع : " + Orders.get(position).VendorName);
                holder.txtNotes.setText(Orders.get(position).Notes);
                // The total starts from Shipping and adds each detail's PriceTotal, e.g. shipping
                // 10 with details 25 and 40 gives 75.0.
                float tot = Orders.get(position).Shipping;
                for(int j = 0; j < Orders.get(position).Details.size(); j++){
                    tot = tot + Orders.get(position).Details.get(j).PriceTotal;
                }
                holder.txtTotal.setText("إجمالي : " + tot);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // position is captured when the row is bound, so the click uses whatever order sits at
            // that index in the list.
            holder.btnDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The order's lines travel through the static CurrentInfo.Details rather than
                    // the intent, so this is set before starting OrderDetails.
                    CurrentInfo.Details = Orders.get(position).Details;
                    Intent intent = new Intent(context, OrderDetails.class);
                    context.startActivity(intent);
                }
            });

        }
    }

    /**
     * setLoad and setLoaded both clear loading; one of them must be called after a page arrives or
     * the scroll listener will not ask for another.
     */
    public void setLoad() {
        loading = false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return Orders.size();
    }

    public void setOnLoadMoreListener(RecyclerViewAdapter.OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }
}
