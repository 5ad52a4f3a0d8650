/*
 * Robolectric tests of CartConfirmActivity's bill and order. Each puts two items in the server
 * cart, sets shipping to 15 and builds the activity directly, then reads the eight bill lines from
 * the adapter. The tests check the totals, the points discount, the minimum order, and that a
 * failed order keeps the points.
 */
package com.jaltelio.elattar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.jaltelio.elattar.host.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CartConfirmActivityTest extends ShopTestBase {

    /**
     * Puts in three of item 1 and two of item 2, then waits until all 8 bill lines are present.
     */
    CartConfirmActivity open(int customer) throws Exception {
        ask("type", "addtocart", "itemid", "1", "custid", "" + customer, "quantity", "3");
        ask("type", "addtocart", "itemid", "2", "custid", "" + customer, "quantity", "2");
        memory.setShipping(15);
        CartConfirmActivity activity = Robolectric.buildActivity(CartConfirmActivity.class).setup().get();
        ListView lines = activity.findViewById(R.id.lisview1);
        waitFor(() -> lines.getAdapter().getCount() == 8);
        return activity;
    }

    @Test
    public void totalsDiscountAndOrder() throws Exception {
        signIn();
        memory.setMinimum(100);
        CartConfirmActivity activity = open(1);
        ListView lines = activity.findViewById(R.id.lisview1);
        assertEquals("عدد 3 كمون مطحون  سعر 20.0 اجمالي 60.0", lines.getAdapter().getItem(0));
        assertEquals("مصاريف توصيل 15.0", lines.getAdapter().getItem(2));
        // 60 for item 1, plus 80 for two of item 2, plus 15 shipping gives 155.
        assertEquals("اجمالي الفاتورة قبل الخصم 155.0", lines.getAdapter().getItem(4));
        assertEquals("خصم 30.0", lines.getAdapter().getItem(5));
        // 155 less the 30 discount is 125.
        assertEquals("اجمالي الفاتورة بعد الخصم 125.0", lines.getAdapter().getItem(7));
        ((EditText) activity.findViewById(R.id.etnotes)).setText("بعد الظهر");
        activity.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> dialogMessage().equals("تهانينا تم الطلب بنحاج !"));
        // The customer's 40 points lose the 30 used as discount, leaving 10.
        assertEquals(10f, memory.getPoints(), 0);
        String orders = ask("type", "getorders", "custid", "1");
        assertTrue(orders, orders.contains("\"Notes\":\"بعد الظهر\""));
        // The server cart is empty once the order is placed.
        assertEquals("{\"items\":[]}", ask("type", "getcart", "custid", "1", "vendorid", "1"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(HomeActivity.class);
    }

    @Test
    public void otherTypePricesPointsUnderTheCapAndAMinimumNotReached() throws Exception {
        // Customer 2 signs in. The discount below equals the 10 passed here, which is under the 20
        // that follows it.
        signIn(2, "01112345678", 1, "مدينة نصر", 10, 20);
        memory.setMinimum(200);
        CartConfirmActivity activity = open(2);
        ListView lines = activity.findViewById(R.id.lisview1);
        // The type-1 price for item 2 is 45, where type 0 paid 40.
        assertEquals("عدد 2 فلفل أسود مطحون  سعر 45.0 اجمالي 90.0", lines.getAdapter().getItem(1));
        assertEquals("خصم 10.0", lines.getAdapter().getItem(5));
        activity.findViewById(R.id.btnConfirm).performClick();
        // The total is under the minimum of 200, so a toast refuses the order. The half-second
        // wait shows no order is sent later either.
        assertEquals("لا يمكن طلب اوردر باقل من قيمة 200", ShadowToast.getTextOfLatestToast());
        Phone.waitFor(() -> false, 500);
        assertEquals("{\"items\":[]}", ask("type", "getorders", "custid", "2"));
    }

    @Test
    public void anOrderTheServerDoesNotAnswerIsReportedAsFailed() throws Exception {
        signIn();
        CartConfirmActivity activity = open(1);
        shop.stop();
        activity.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> dialogMessage().equals("فشل عند تأكيد الطلب"));
        // The points stay at 40 when the order fails.
        assertEquals(40f, memory.getPoints(), 0);
    }
}
