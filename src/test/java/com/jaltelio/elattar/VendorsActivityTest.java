/*
 * Shows VendorsActivity listing the vendors of the signed-in customer's area, and checks that a
 * tap loads that vendor's categories before HomeActivity opens. A tap the server cannot answer
 * keeps the user on the vendors list with a toast.
 */
package com.jaltelio.elattar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltelio.elattar.host.Phone;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VendorsActivityTest extends ShopTestBase {

    @Test
    public void vendorsOfTheAreaAndATapOpensItsShop() throws Exception {
        // A customer in this area sees only one vendor.
        signIn(2, "01112345678", 1, "مدينة نصر", 10, 20);
        VendorsActivity activity = Robolectric.buildActivity(VendorsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("عطارة النور | أقل مبلغ للطلب : 150.0 | أقل عدد أصناف للطلب : 2 | توصيل خلال ساعتين",
                Phone.screen(list.getChildAt(0)));
        list.getChildAt(0).findViewById(R.id.mainlayout).performClick();
        follow(HomeActivity.class);
        assertEquals(1, CurrentInfo.vendorID);
        assertEquals("[العروض, توابل, أعشاب]", CurrentInfo.Names.toString());
        ArrayList<ArrayList> cats = new DBHelper(RuntimeEnvironment.getApplication()).GetCats(0);
        // The first cached list pairs ID -10 with the first name in CurrentInfo.Names, followed by
        // categories 1 and 2.
        assertEquals("[-10, 1, 2]", cats.get(0).toString());
        assertTrue(cats.get(3).stream().allMatch("No"::equals));
    }

    @Test
    public void aTapTheServerDoesNotAnswerStaysOnTheVendors() throws Exception {
        // The default customer's area lists two vendors.
        signIn();
        VendorsActivity activity = Robolectric.buildActivity(VendorsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        // The server stops only after the list has loaded, so only the tap's request fails.
        shop.stop();
        list.getChildAt(0).findViewById(R.id.mainlayout).performClick();
        waitFor(() -> "فشل عند الاتصال بالانترنت برجاء التحقق من توافر الشبكة".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
