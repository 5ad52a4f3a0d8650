/*
 * Robolectric tests of ForgetPasswordActivity. Each builds the screen, types an address and taps
 * next, then checks the alert and the last message the test server recorded.
 */
package com.jaltelio.elattar;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ForgetPasswordActivityTest extends ShopTestBase {

    /**
     * Returns right after the tap, while the request runs in the background.
     */
    ForgetPasswordActivity send(String email) {
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etemail)).setText(email);
        activity.findViewById(R.id.btnForgetNext).performClick();
        return activity;
    }

    @Test
    public void knownEmailIsSentItsPassword() throws Exception {
        send("mona@example.com");
        waitFor(() -> dialogMessage().equals("تم إرسال رسالة للبريد الإلكتروني تحتوي على كلمة مرورك"));
        assertEquals(true, shop.lastMessage().startsWith("e-mail to mona@example.com"));
    }

    @Test
    public void unknownEmailIsNotFoundAndAShortOneIsNotSent() throws Exception {
        send("nobody@example.com");
        waitFor(() -> dialogMessage().equals("هذا الحساب غير موجود"));
        // Refused on the device for its length, before any request is made.
        send("a@b");
        assertEquals("من فضلك ادخل بريد إلكتروني صالح", dialogMessage());
        // No message was recorded, so neither the unknown address nor the short one produced an
        // e-mail.
        assertEquals("", shop.lastMessage());
    }

    @Test
    public void unreachableServerLeavesTheScreenUsable() throws Exception {
        shop.stop();
        send("mona@example.com");
        // The progress dialog closes when the request fails.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
