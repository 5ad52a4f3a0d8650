/*
 * Robolectric tests of AccountActivity, each opened from the home screen of a signed-in customer
 * and checked against the test server's answers. They cover saving the profile, the order in which
 * bad input is refused, and logging out.
 */
package com.jaltelio.elattar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountActivityTest extends ShopTestBase {

    /**
     * Signs in, taps the account button and returns the activity that the tap started.
     */
    AccountActivity open() throws Exception {
        signIn();
        home().findViewById(R.id.btnAccount).performClick();
        return follow(AccountActivity.class);
    }

    @Test
    public void savedProfileGoesToTheServerAndHome() throws Exception {
        AccountActivity account = open();
        // The form is prefilled from the stored profile.
        assertEquals("01012345678", ((EditText) account.findViewById(R.id.etphone)).getText().toString());
        ((EditText) account.findViewById(R.id.etusername)).setText("أحمد محمود");
        account.findViewById(R.id.btnSave).performClick();
        follow(HomeActivity.class);
        assertEquals("أحمد محمود", memory.getName());
        // The login2 answer carries the new name, so the save reached the server.
        assertTrue(ask("type", "login2", "email", "01012345678").contains("\"first\":\"أحمد محمود\""));
        ask("type", "forgetpassword", "email", "ahmed@example.com");
        // The message ends right after "is", so after the save the server holds an empty password.
        assertEquals("e-mail to ahmed@example.com: your password is ", shop.lastMessage());
    }

    @Test
    public void shortAddressAndWrongPhoneAreRefused() throws Exception {
        // Each later edit leaves the earlier bad fields in place. The messages therefore show the
        // checks run email and name first, then phone, then address.
        AccountActivity account = open();
        ((EditText) account.findViewById(R.id.etaddress)).setText("المعادي");
        account.findViewById(R.id.btnSave).performClick();
        assertEquals("من فضلك ادخل عنوان لا يقل عن 10 أحرف وأقرب علامة لمكان التوصيل", dialogMessage());
        ((EditText) account.findViewById(R.id.etphone)).setText("0101234567");
        account.findViewById(R.id.btnSave).performClick();
        assertEquals("من فضلك ادخل رقم محمول صحيح", dialogMessage());
        ((EditText) account.findViewById(R.id.etemail)).setText("a");
        account.findViewById(R.id.btnSave).performClick();
        assertEquals("من فضلك ادخل البريد الإلكتروني واسم المستخدم", dialogMessage());
        // The server keeps the old address, so none of the refused forms was sent.
        assertTrue(ask("type", "login2", "email", "01012345678").contains("\"address1\":\"شارع 9 المعادي القاهرة\""));
    }

    @Test
    public void logOutClearsTheProfileAndOpensLogin() throws Exception {
        AccountActivity account = open();
        // Logout asks for confirmation, which the next line accepts.
        account.findViewById(R.id.btnLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        follow(LoginActivity.class);
        // ID 0 and an empty phone show the profile was cleared.
        assertEquals(0, memory.getID());
        assertEquals("", memory.getPhone());
    }
}
