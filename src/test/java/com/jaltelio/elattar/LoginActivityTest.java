/*
 * Drives LoginActivity through its phone field and buttons against the shop server that each test
 * starts. Each test then checks what lands in MemoryStorage, which dialog is showing and which
 * activity is started next. The server's replies arrive asynchronously, so results are awaited
 * with follow or waitFor rather than read straight after the click.
 */
package com.jaltelio.elattar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends ShopTestBase {

    /**
     * Builds a fresh activity, types the phone and taps login, returning at once without waiting
     * for any server reply.
     */
    LoginActivity login(String phone) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etphone)).setText(phone);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void registeredPhoneStoresTheProfileAndOpensVendors() throws Exception {
        login("01112345678");
        follow(VendorsActivity.class);
        // Waiting for shipping to reach 15 gives the asynchronous profile load time to finish
        // before the stored fields are read.
        waitFor(() -> memory.getShipping() == 15f);
        assertEquals(2, memory.getID());
        assertEquals("منى حسن", memory.getName());
        assertEquals("مدينة نصر", memory.getArea());
        assertEquals(1, memory.getType());
        assertEquals(10f, memory.getPoints(), 0);
        assertEquals(20f, memory.getMaxFree(), 0);
    }

    @Test
    public void shortPhoneIsRefusedWithoutARequest() throws Exception {
        // Seven digits are rejected locally, so the dialog is already showing and no activity is
        // launched.
        login("0101234");
        assertEquals("من فضلك ادخل رقم محمول صحيح", dialogMessage());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unknownAndBlockedPhonesStaySignedOut() throws Exception {
        login("01099999999");
        // dialogMessage reads only the latest dialog, so the second wait below passes only once
        // the newer dialog replaces this one.
        waitFor(() -> dialogMessage().equals("رقم المحمول غير مسجل"));
        login("01212345678");
        waitFor(() -> dialogMessage().equals("تم حظر الحساب"));
        // An ID of 0 shows that neither the unknown nor the blocked phone stored a profile.
        assertEquals(0, memory.getID());
    }

    @Test
    public void linksOpenRegistrationWithThePhoneAndForgottenPassword() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etphone)).setText("01055555555");
        activity.findViewById(R.id.btnNewUser).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewUserActivity.class.getName(), next.getComponent().getClassName());
        // The phone typed on the login screen is handed to registration as the "phone" extra.
        assertEquals("01055555555", next.getStringExtra("phone"));
        activity.findViewById(R.id.btnForgetPassword).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
