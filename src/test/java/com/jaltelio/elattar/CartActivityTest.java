/*
 * Robolectric tests of CartActivity. Each test puts lines in the server cart, opens the cart from
 * home, and checks list changes against the server's getcart answer. They cover the quantity
 * picker, removing a line, an unreachable server, the vendor's minimum line count and the quantity
 * cap for type 0.
 */
package com.jaltelio.elattar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaltelio.elattar.host.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CartActivityTest extends ShopTestBase {

    /**
     * The server cart of customer 1 at vendor 1.
     */
    String cart() {
        return ask("type", "getcart", "custid", "1", "vendorid", "1");
    }

    /** CartActivity opened from the home screen, once its lines show. */
    ListView openCart(String... itemQuantities) throws Exception {
        signIn();
        for (int i = 0; i < itemQuantities.length; i += 2) {
            ask("type", "addtocart", "itemid", itemQuantities[i], "custid", "1", "quantity", itemQuantities[i + 1]);
        }
        home().findViewById(R.id.btnCart).performClick();
        CartActivity cart = follow(CartActivity.class);
        ListView lines = cart.findViewById(R.id.listView2);
        waitFor(() -> lines.getChildCount() == itemQuantities.length / 2);
        return lines;
    }

    @Test
    public void linesChangeAndGoThenConfirmOpens() throws Exception {
        ListView lines = openCart("1", "1", "2", "1", "3", "1");
        assertEquals("كمون مطحون | 20 | - | 1 | +", Phone.screen(lines.getChildAt(0)));
        assertNotNull(((ImageView) lines.getChildAt(0).findViewById(R.id.icon_image)).getDrawable());
        ((ViewGroup) lines.getChildAt(0).findViewById(R.id.number_picker)).getChildAt(2).performClick();
        waitFor(() -> cart().contains("{\"ItemID\":\"1\",\"Name\":\"كمون مطحون\",\"SellPrice\":\"20\",\"SellPrice2\":\"22\",\"Quantity\":\"2\""));
        // Row 2 holds item 3; its image button removes the line from the list and from the server.
        lines.getChildAt(2).findViewById(R.id.imageButton).performClick();
        waitFor(() -> lines.getAdapter().getCount() == 2);
        assertFalse(cart().contains("\"ItemID\":\"3\""));
        // The list is redrawn after the removal, so the first row must now show quantity 2.
        waitFor(() -> Phone.screen(lines.getChildAt(0)).equals("كمون مطحون | 20 | - | 2 | +"));
        View confirm = ((View) lines.getParent()).findViewById(R.id.btnConfirm);
        confirm.performClick();
        follow(CartConfirmActivity.class);
    }

    @Test
    public void unreachableServerLeavesTheLinesAndNoDialog() throws Exception {
        ListView lines = openCart("1", "1");
        // With the server stopped, the plus and remove requests fail. Each step waits for the
        // progress dialog to close, and the line stays.
        shop.stop();
        ((ViewGroup) lines.getChildAt(0).findViewById(R.id.number_picker)).getChildAt(2).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        lines.getChildAt(0).findViewById(R.id.imageButton).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, lines.getAdapter().getCount());
    }

    @Test
    public void fewerLinesThanTheVendorMinimumAreRefused() throws Exception {
        // A single line is below the vendor minimum of 2 named in the message.
        ListView lines = openCart("1", "1");
        ((View) lines.getParent()).findViewById(R.id.btnConfirm).performClick();
        assertEquals("الأصناف أقل من الحد الأدنى للطلب وهو على الأقل 2", dialogMessage());
    }

    @Test
    public void type0QuantityIsCappedAtTheMaximumOrder() throws Exception {
        // Quantity 9 is put straight on the server, yet the picker shows 5, and plus does not
        // raise it.
        ListView lines = openCart("2", "9");
        ViewGroup picker = lines.getChildAt(0).findViewById(R.id.number_picker);
        assertEquals("5", Phone.screen(picker.getChildAt(1)));
        picker.getChildAt(2).performClick();
        assertEquals("5", Phone.screen(picker.getChildAt(1)));
    }
}
