/*
 * Places three orders through the server, sets their statuses, opens OrdersActivity from home, and
 * checks the rows appear newest first with status, total and note. It then follows the first
 * order's details button to check its single line.
 */
package com.jaltelio.elattar;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltelio.elattar.host.Phone;

import org.junit.Test;

public class OrdersActivityTest extends ShopTestBase {

    /**
     * Adds the item to customer 1's cart and submits it as an order whose note names the item.
     */
    void order(String item, String quantity) {
        ask("type", "addtocart", "itemid", item, "custid", "1", "quantity", quantity);
        ask("type", "addorder", "custid", "1", "notes", "طلب " + item, "custtype", "0", "discount", "0", "vendorid", "1");
    }

    @Test
    public void newestFirstWithStatusTotalAndDetails() throws Exception {
        signIn();
        order("1", "2");
        order("5", "1");
        order("6", "4");
        // Order 1 is set to status 2 and order 2 to status 1, while order 3 stays unconfirmed.
        ask("type", "setorderstatus", "id", "1", "status", "2");
        ask("type", "setorderstatus", "id", "2", "status", "1");
        home().findViewById(R.id.btnOrders).performClick();
        OrdersActivity orders = follow(OrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 3);
        // Takes the date from the server's first OrderDate so the expected row does not depend on
        // today's date.
        String date = ask("type", "getorders", "custid", "1").split("\"OrderDate\":\"")[1].substring(0, 10);
        // The newest order, 3, leads the list, and its total is 75.0 for four of item 6.
        assertEquals("رقم الفاتورة : 3 | " + date + " | البائع : عطارة النور | لم يتم التأكيد | طلب 6 | إجمالي : 75.0 | التفاصيل",
                Phone.screen(list.getChildAt(0)));
        assertEquals("مقبول", Phone.screen(list.getChildAt(1).findViewById(R.id.txtIsConfirmed)));
        assertEquals("تم التسليم", Phone.screen(list.getChildAt(2).findViewById(R.id.txtIsConfirmed)));

        // The last row is order 1, holding two of item 1.
        list.getChildAt(2).findViewById(R.id.btnAddCart).performClick();
        OrderDetails details = follow(OrderDetails.class);
        RecyclerView lines = details.findViewById(R.id.recycler_view);
        waitFor(() -> lines.getChildCount() == 1);
        // The line total is 20.0 × 2 = 40.0.
        assertEquals("كمون مطحون | سعر الوحدة : 20.0 | الكمية : 2 | إجمالي : 40.0", Phone.screen(lines.getChildAt(0)));
    }
}
