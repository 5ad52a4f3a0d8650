/*
 * Places SubCatActivity inside a loaded HomeActivity under category 1 and taps down the
 * subcategory tree. A tap on an entry with children reloads the list in place, while a tap on a
 * leaf swaps in ItemsActivity. The category rows cached in DBHelper are checked at each level.
 */
package com.jaltelio.elattar;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import com.jaltelio.elattar.host.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SubCatActivityTest extends ShopTestBase {

    @Test
    public void aDeeperLevelReloadsAndALeafOpensItsItems() throws Exception {
        signIn();
        CurrentInfo.SubActivityID = 1;
        HomeActivity home = home();
        // commitNow attaches the fragment synchronously so its list exists for the next lookup.
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_placeholder, new SubCatActivity()).commitNow();
        LinearLayout list = home.findViewById(R.id.llsubcats);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("توابل مطحونة | توابل كاملة", Phone.screen(list));
        // The first two cached lists hold the subcategory IDs and their names in the same order.
        assertEquals("[[3, 4], [توابل مطحونة, توابل كاملة]]",
                new DBHelper(RuntimeEnvironment.getApplication()).GetCats(1).subList(0, 2).toString());

        // Tapping subcategory 3 loads a deeper level holding a single entry.
        list.getChildAt(0).performClick();
        waitFor(() -> Phone.screen(list).equals("بهارات مشكلة"));
        // The fourth cached list now reads Yes, No for the two entries at the first level.
        assertEquals("[Yes, No]", new DBHelper(RuntimeEnvironment.getApplication()).GetCats(1).get(3).toString());

        // The single entry is a leaf, so tapping it replaces the fragment with ItemsActivity for
        // subcategory 5 and its three items.
        list.getChildAt(0).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof ItemsActivity);
        ItemsActivity items = (ItemsActivity) home.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        waitFor(() -> items.ItemsIDs.size() == 3);
        assertEquals(5, items.subcatid);
    }
}
