/*
 * Hosts the shop's screens as fragments swapped in one placeholder and holds the selection those
 * fragments read back. onCreate adds the home fragment once and starts NotifService. The search
 * button swaps in ItemsActivity with the sub-item ID reset to 0. Cart, orders and account open as
 * separate activities. The sub-item ID is an instance field, but the sub-category ID lives in
 * static CurrentInfo.
 */
package com.jaltelio.elattar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Hosts the shop's fragments in R.id.fragment_placeholder, the home fragment (MainActivity) first,
 * and opens search, cart, orders and account. The fragments read the category and sub-category
 * they were opened for, and the search word, from here.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * The sub-category whose items ItemsActivity lists. The opener of that fragment sets it before
     * the transaction runs, and 0 makes the fragment search instead.
     */
    int subItemActivityID = 0;
    EditText etsearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        etsearch = (EditText) findViewById(R.id.etsearch);
        Button btnSearch = (Button) findViewById(R.id.btnSearch);

        // After a recreation the fragment manager restores the fragment that was in the
        // placeholder, so adding one here again would stack a second home fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_placeholder, new MainActivity())
                    .commit();
        }
        startService(new Intent(this, NotifService.class));

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ItemsActivity searches when no sub-category ID is set
                SetSubItemActivityID(0);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_placeholder, new ItemsActivity());
                // Kept on the back stack so Back returns from the results to the fragment they
                // replaced.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        findViewById(R.id.btnCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, CartActivity.class));
            }
        });
        findViewById(R.id.btnOrders).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, OrdersActivity.class));
            }
        });
        findViewById(R.id.btnAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, AccountActivity.class));
            }
        });
    }

    public void SetSubItemActivityID(int id) {
        subItemActivityID = id;
    }

    public int GetSubItemActivityID() {
        return subItemActivityID;
    }

    /**
     * Unlike the sub-item ID, this is static state in CurrentInfo, so it outlives this activity.
     */
    public int GetSubActivityID() {
        return CurrentInfo.SubActivityID;
    }

    /**
     * Read when a fragment asks, so it returns what the box holds at that moment, not what it held
     * when the button was tapped.
     */
    public String GetSearch() {
        return etsearch.getText().toString();
    }
}
