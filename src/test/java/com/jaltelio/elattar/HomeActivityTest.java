/*
 * Robolectric tests of the home screen. They cover the three item rows, the category grid, points
 * and the stored order minimum. They also cover the one-time broadcast dialog, the category taps
 * and the contact link. open() fills CurrentInfo's static category lists before building
 * HomeActivity, because the grid is built from them.
 */
package com.jaltelio.elattar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltelio.elattar.host.Phone;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends ShopTestBase {

    HomeActivity open() {
        // The first ID is the int -10, the offers; the others are strings, which the raw list
        // allows.
        CurrentInfo.IDs = new ArrayList(Arrays.asList(-10, "1", "2"));
        CurrentInfo.Names = new ArrayList(Arrays.asList("العروض", "توابل", "أعشاب"));
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void homeShowsRowsCategoriesPointsAndStoresTheMinimum() throws Exception {
        signIn();
        // Marks the broadcast as seen so its dialog does not cover the screen.
        memory.setNotified("-1");
        // The item added at the end must land in vendor 2's cart.
        CurrentInfo.vendorID = 2;
        HomeActivity home = open();
        LinearLayout latest = home.findViewById(R.id.lllatest);
        // The latest, most viewed and most sold rows each fill to nine entries.
        waitFor(() -> latest.getChildCount() == 9 && ((LinearLayout) home.findViewById(R.id.llmostview)).getChildCount() == 9
                && ((LinearLayout) home.findViewById(R.id.llmostsell)).getChildCount() == 9);
        assertEquals("كاجو | 150 جنيه  | إضافة للعربة", Phone.screen(latest.getChildAt(0)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.title1).getVisibility());
        assertEquals("عدد نقاطك الحالي هو :40 نقطة", ((TextView) home.findViewById(R.id.txtPoints)).getText().toString());
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The minimum arrives from the server after start-up, hence the wait.
        waitFor(() -> memory.getMinimum() == 200f);
        assertTrue(shadowOf(home).getNextStartedService().getComponent().getClassName().endsWith("NotifService"));

        ((ViewGroup) latest.getChildAt(0)).getChildAt(3).performClick();
        assertEquals("تمت الإضافة", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ask("type", "getcart", "custid", "1", "vendorid", "2").contains("\"ItemID\":\"9\""));
    }

    @Test
    public void broadcastsForThisCustomerTypeShowOnce() throws Exception {
        signIn();
        HomeActivity home = open();
        // Notified becomes -1 once the broadcast dialog has shown.
        waitFor(() -> memory.getNotified().equals("-1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("خصم خاص لتجار الجملة", ((TextView) dialog.findViewById(R.id.txtNotif)).getText().toString());
        dialog.findViewById(R.id.btnDismiss).performClick();
        ShadowDialog.reset();
        open();
        // A second HomeActivity, with notified at -1, shows no dialog within 1.5 seconds.
        Phone.waitFor(() -> false, 1500);
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals("-1", memory.getNotified());
    }

    @Test
    public void categoryTapsOpenOffersOrSubCategories() throws Exception {
        signIn();
        HomeActivity home = open();
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        waitFor(() -> grid.getChildCount() == 3);
        // The -10 tile opens ItemsActivity directly.
        grid.getChildAt(0).findViewById(R.id.img1).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof ItemsActivity);
        home.getSupportFragmentManager().popBackStackImmediate();
        // Going back rebuilds the home fragment's view, so the grid must be looked up again.
        RecyclerView grid2 = home.findViewById(R.id.recycler_view);
        waitFor(() -> grid2.getChildCount() == 3);
        grid2.getChildAt(1).findViewById(R.id.img1).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof SubCatActivity);
        // Tile 1, category 1, opens SubCatActivity and stores 1 in CurrentInfo.
        assertEquals(1, home.GetSubActivityID());
    }

    @Test
    public void contactLinkWithoutWhatsAppAsksToInstallIt() throws Exception {
        signIn();
        HomeActivity home = open();
        // With this set, starting an activity that no installed app handles throws instead of
        // passing. The contact link's app therefore counts as not installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.txtCopyRight).performClick();
        assertEquals("برجاء تثبيت برنامج واتساب للحجز", ShadowToast.getTextOfLatestToast());
    }
}
