/*
 * Registers new customers through NewUserActivity. fill prepares a device id, location permission,
 * both spinners, the text fields and a simulated GPS fix. Each test then presses register, takes
 * the verification code from the last SMS text the shop server sent, and types it into the app's
 * dialog. The tests check the stored profile, the server's own record, and the refusal paths,
 * which send no SMS or create no account.
 */
package com.jaltelio.elattar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.jaltelio.elattar.host.Phone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewUserActivityTest extends ShopTestBase {

    NewUserActivity fill(String name, String phone) throws Exception {
        // A fixed ANDROID_ID gives the server the same device identity on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-new");
        // Permission is granted before the activity is built so location detection can start
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NewUserActivity activity = Robolectric.buildActivity(NewUserActivity.class,
                new Intent().putExtra("phone", phone)).setup().get();
        Spinner governments = activity.findViewById(R.id.spinner2);
        Spinner areas = activity.findViewById(R.id.spinner);
        // Each government pick reloads the areas, so the area pick is retried until activity.area
        // reads the expected area.
        waitFor(() -> select(governments, 1) && select(areas, 1) && MAADI.equals(activity.area));
        // The condition never holds, so this simply lets 500 ms pass for a late areas reload. The
        // next line then re-selects the area in case that reload reset the pick.
        Phone.waitFor(() -> false, 500);
        waitFor(() -> select(areas, 1) && MAADI.equals(activity.area));
        ((EditText) activity.findViewById(R.id.etusername)).setText(name);
        ((EditText) activity.findViewById(R.id.etaddress)).setText("شارع 20 المعادي القاهرة");
        ((EditText) activity.findViewById(R.id.etmark)).setText("أمام المدرسة");
        // The detect button must register the location listener first, because simulateLocation
        // only reaches listeners that are already registered.
        activity.findViewById(R.id.btnDetectLocation).performClick();
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location("gps");
        location.setLatitude(29.96);
        location.setLongitude(31.25);
        shadowOf(lm).simulateLocation(location);
        // The fill is complete once the simulated longitude of 31.25 has reached the activity.
        waitFor(() -> activity.myLong == 31.25);
        return activity;
    }

    @Test
    public void registersWithTheSmsCodeAndOpensVendors() throws Exception {
        NewUserActivity activity = fill("كريم سعيد", "01098765432");
        // The phone from the intent extra is prefilled into the phone field.
        assertEquals("01098765432", ((EditText) activity.findViewById(R.id.etphone)).getText().toString());
        activity.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> shop.lastMessage().startsWith("رمز التحقق"));
        // The code is the last six characters of the server's verification SMS.
        String code = shop.lastMessage().substring(shop.lastMessage().length() - 6);
        typeCode(code);
        follow(VendorsActivity.class);
        waitFor(() -> memory.getShipping() == 15f);
        // Once registration finishes, no location listener may remain registered.
        assertTrue(shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        assertEquals(4, memory.getID());
        assertEquals(MAADI, memory.getArea());
        assertEquals(0, memory.getType());
        // The server now knows the phone as account 4, the same ID the app stored.
        assertTrue(ask("type", "login2", "email", "01098765432").contains("\"Success\":\"4\""));
    }

    @Test
    public void shortNameAndMissingLocationAreRefused() throws Exception {
        // A two-letter name fails the name check before any request is made.
        NewUserActivity activity = fill("كر", "01098765432");
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals("من فضلك ادخل البريد الإلكتروني واسم المستخدم", dialogMessage());
        ((EditText) activity.findViewById(R.id.etusername)).setText("كريم سعيد");
        // A longitude of 0 counts as no detected location.
        activity.myLong = 0;
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals("من فضلك قم بتحديد موقعك", dialogMessage());
        // An empty last message shows that neither refusal sent an SMS.
        assertEquals("", shop.lastMessage());
    }

    @Test
    public void registeredPhoneIsRefusedAndOnlyTheSentCodeIsTaken() throws Exception {
        NewUserActivity activity = fill("أحمد علي", "01012345678");
        activity.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> shop.lastMessage().startsWith("رمز التحقق"));
        // A computed six-digit value (319759) stands in for a wrong code, and the dialog must
        // reject it with a toast.
        typeCode("" + (Integer.parseInt("45678") * 7 + 13));
        assertEquals("رمز غير صحيح", ShadowToast.getTextOfLatestToast());
        // The real code passes the dialog, but the server refuses the already-registered phone, so
        // no ID is stored.
        typeCode(shop.lastMessage().substring(shop.lastMessage().length() - 6));
        waitFor(() -> "تم التسجيل برقم التليفون من قبل أو أن هذا الجهاز مربوط بحساب آخر".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, memory.getID());
    }

    /** Picks a spinner entry once it is there; the app reloads the areas on each government pick. */
    static boolean select(Spinner spinner, int position) {
        // Returns false while the entry is not loaded yet, so waitFor keeps polling.
        if (spinner.getCount() <= position) {
            return false;
        }
        // Selects only when the position differs, so repeated polls do not re-select on every
        // call.
        if (spinner.getSelectedItemPosition() != position) {
            spinner.setSelection(position);
        }
        return true;
    }

    /** Types the verification code into the app's dialog and confirms it. */
    static void typeCode(String code) {
        // The code dialog must be the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches depth-first and returns the first EditText in child order, or null if there is
     * none.
     */
    static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
