/*
 * Robolectric tests of the ItemsActivity fragment inside HomeActivity. items(sub-category, rows)
 * puts the fragment in the placeholder as a tap would and waits for its rows. The tests check row
 * text and the sale badge per customer type, and add, plus and minus against the server cart. They
 * also cover undoing changes when the server is stopped, the offers, search, the signed-out path
 * and opening an item's detail.
 */
package com.jaltelio.elattar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltelio.elattar.host.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ItemsActivityTest extends ShopTestBase {

    /**
     * Kept so later assertions can read the fragment in the placeholder.
     */
    HomeActivity home;

    /** Opens the items of a sub-category (-10: the offers) as a tap does; returns the list once its rows show. */
    RecyclerView items(int subcat, int rows) throws Exception {
        home = home();
        // Set before the fragment is created, because the fragment reads the ID from its host.
        home.SetSubItemActivityID(subcat);
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, new ItemsActivity()).commitNow();
        RecyclerView list = (RecyclerView) home.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder).getView();
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    String cart() {
        return ask("type", "getcart", "custid", "1", "vendorid", "1");
    }

    @Test
    public void addToCartThenPlusAndMinusToZero() throws Exception {
        signIn();
        // Sub-category 5 has three items.
        View row = items(5, 3).getChildAt(0);
        assertEquals("كمون مطحون | الوحدة : كيلو | كمون بلدي مطحون طازج | 20 جنيه | أضف للعربة",
                Phone.screen(row));
        row.findViewById(R.id.btnAddCart).performClick();
        // Add puts quantity 1 in the cart and shows the picker.
        waitFor(() -> cart().contains("\"Quantity\":\"1\""));
        ViewGroup picker = row.findViewById(R.id.number_picker);
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.getChildAt(2).performClick();
        waitFor(() -> cart().contains("\"Quantity\":\"2\""));
        picker.getChildAt(0).performClick();
        waitFor(() -> cart().contains("\"Quantity\":\"1\""));
        picker.getChildAt(0).performClick();
        // Minus at quantity 1 removes the item, so the cart empties and add shows again.
        waitFor(() -> cart().equals("{\"items\":[]}"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnAddCart).getVisibility());
    }

    @Test
    public void cartChangesTheServerDoesNotTakeAreUndone() throws Exception {
        signIn();
        RecyclerView list = items(5, 3);
        list.getChildAt(0).findViewById(R.id.btnAddCart).performClick();
        waitFor(() -> cart().contains("\"Quantity\":\"1\""));
        // Every request fails from here on.
        shop.stop();
        View add = list.getChildAt(1).findViewById(R.id.btnAddCart);
        add.performClick();
        // The failed add is undone, so its button shows again.
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        ViewGroup picker = list.getChildAt(0).findViewById(R.id.number_picker);
        // Minus at 1 would remove the item; the failure restores the picker with 1.
        picker.getChildAt(0).performClick();
        waitFor(() -> picker.getVisibility() == View.VISIBLE);
        assertEquals("1", Phone.screen(picker.getChildAt(1)));
    }

    @Test
    public void otherCustomerTypeGetsItsPricesMaximumAndSale() throws Exception {
        // Customer type 1 sees its own prices, its own sale and a lower maximum.
        signIn(2, "01112345678", 1, "مدينة نصر", 10, 20);
        RecyclerView list = items(5, 3);
        assertEquals("فلفل أسود مطحون | الوحدة : ربع كيلو | فلفل أسود هندي | 45 جنيه | أضف للعربة",
                Phone.screen(list.getChildAt(1)));
        assertEquals("خصم 18%", Phone.screen(list.getChildAt(2).findViewById(R.id.tvsale)));
        ViewGroup picker = list.getChildAt(1).findViewById(R.id.number_picker);
        // Five taps on plus stop at 3.
        for (int i = 0; i < 5; i++) {
            picker.getChildAt(2).performClick();
        }
        assertEquals("3", Phone.screen(picker.getChildAt(1)));
    }

    @Test
    public void saleBadgeShowsTheDiscountPercentForType0() throws Exception {
        signIn();
        RecyclerView list = items(5, 3);
        assertEquals("خصم 20%", Phone.screen(list.getChildAt(1).findViewById(R.id.tvsale)));
        // Row 0 has no sale, so its badge is INVISIBLE.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.tvsale).getVisibility());
    }

    @Test
    public void offersAndSearch() throws Exception {
        signIn();
        // The offers ID -10 lists three items.
        assertEquals(3, items(-10, 3).getAdapter().getItemCount());
        home = home();
        ((EditText) home.findViewById(R.id.etsearch)).setText("مطحون");
        // The search button resets the sub-item ID to 0, so ItemsActivity searches for the typed
        // word.
        home.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof ItemsActivity);
        ItemsActivity found = (ItemsActivity) home.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        // Two items contain the word, and lastid ends at 2.
        waitFor(() -> found.ItemsIDs.size() == 2);
        assertEquals("[كمون مطحون, فلفل أسود مطحون]", found.ItemsNames.toString());
        assertEquals(2, found.lastid);
    }

    @Test
    public void signedOutAddToCartOpensLogin() throws Exception {
        // Signed out, the add opens login and the cart stays empty.
        items(5, 3).getChildAt(0).findViewById(R.id.btnAddCart).performClick();
        follow(LoginActivity.class);
        assertTrue(cart().equals("{\"items\":[]}"));
    }

    @Test
    public void aTapOnARowOpensItsDetail() throws Exception {
        signIn();
        // Row 2 opens the detail of item 3.
        items(5, 3).getChildAt(2).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof ItemDetailActivity);
        ItemDetailActivity detail = (ItemDetailActivity) home.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        assertEquals("3", detail.id);
        assertEquals("بهارات كبسة | 30 جنيه | خلطة بهارات الكبسة",
                Phone.screen(detail.getView()).substring(0, "بهارات كبسة | 30 جنيه | خلطة بهارات الكبسة".length()));
        // Opening the detail counts a view, which puts item 3 first in the most-viewed list.
        waitFor(() -> ask("type", "getmostviews").startsWith("{\"items\":[{\"ID\":\"3\""));
        waitFor(() -> detail.llsuggested.getChildCount() == 2);
        home.getSupportFragmentManager().popBackStackImmediate();
        // Back returns to the list.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof ItemsActivity);
    }
}
