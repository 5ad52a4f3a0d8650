/*
 * Sets up a vertical list screen for one order's lines. It reuses the activity_orders layout,
 * installs a layout manager with predictive animations off and builds an OrderDetailAdapter over
 * CurrentInfo.Details.
 */
package com.jaltelio.elattar;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows the lines of the order stored in CurrentInfo.Details, which must be set before this screen
 * starts.
 */
public class OrderDetails extends AppCompatActivity {
    MemoryStorage memoryStorage;
    private RecyclerView recyclerView;
    private OrderDetailAdapter recyclerViewAdapter;
    private LinearLayoutManager linearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        memoryStorage = new MemoryStorage(this);

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);

        LinearLayoutManagerWrapper myLayoutManager = new LinearLayoutManagerWrapper(OrderDetails.this,LinearLayoutManager.VERTICAL,false);

        // Set before the adapter is built, because the adapter's constructor adds its scroll
        // listener only when a LinearLayoutManager is already present.
        recyclerView.setLayoutManager(myLayoutManager);
        recyclerViewAdapter = new OrderDetailAdapter(OrderDetails.this,CurrentInfo.Details, recyclerView);
        recyclerView.setAdapter(recyclerViewAdapter);
        // Keeps up to 100 off-screen rows in the view cache, so scrolling back to them reuses the
        // bound views without binding them again.
        recyclerView.setItemViewCacheSize(100);
        // The listener's body is empty, so reaching the end of the list loads nothing further.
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

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }
}
