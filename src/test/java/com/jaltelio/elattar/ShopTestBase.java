package com.jaltelio.elattar;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.elattar.host.Phone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

/** Starts the shop server stand-in for each test and points the app at it; a tall screen shows whole lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public abstract class ShopTestBase {
    static final String MAADI = "المعادي";
    ShopServer shop;
    MemoryStorage memory;

    @Before
    public void startShop() throws Exception {
        // A new server for each test, stopped in stopShop.
        shop = Phone.startShop();
        memory = new MemoryStorage(RuntimeEnvironment.getApplication());
        // CurrentInfo is static and outlives a test, so vendor 1 and the lists are reset before
        // each one.
        CurrentInfo.vendorID = 1;
        CurrentInfo.SubActivityID = 0;
        CurrentInfo.IDs = new ArrayList();
        CurrentInfo.Names = new ArrayList();
    }

    @After
    public void stopShop() {
        shop.stop();
    }

    /** Stores a data-file customer as LoginActivity does. */
    void signIn(int id, String phone, int type, String area, float points, float maxFree) {
        memory.setID(id);
        memory.setPhone(phone);
        memory.setName("أحمد علي");
        memory.setEmail("ahmed@example.com");
        memory.setAddress("شارع 9 المعادي القاهرة");
        memory.setMark("بجوار المسجد");
        memory.setArea(area);
        memory.setType(type);
        memory.setPoints(points);
        memory.setMaxFree(maxFree);
    }

    /** HomeActivity as VendorAdapter opens it, once the home rows have loaded. */
    HomeActivity home() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // lllatest fills only after the home rows load, and callers rely on them being present.
        waitFor(() -> ((ViewGroup) home.findViewById(R.id.lllatest)).getChildCount() > 0);
        return home;
    }

    void signIn() {
        // Customer 1 from the data file: type 0 in Maadi, with 40 points and 30 max free.
        signIn(1, "01012345678", 0, MAADI, 40, 30);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails with "timed out" after 15 seconds instead of hanging.
        assertTrue("timed out", Phone.waitFor(condition, 15000));
    }

    /** The next activity the app opens, of the expected type. */
    static <T extends Activity> T follow(Class<T> type) throws InterruptedException {
        // A wrong type fails with both names in the message.
        Activity next = Phone.follow(15000);
        assertTrue("expected " + type.getSimpleName() + ", got " + next, type.isInstance(next));
        return type.cast(next);
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" when no dialog has shown, so callers can use equals without a null check.
        return dialog == null ? "" : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Sends one request to the server as the app would, for setting up or reading its state. */
    String ask(String... pairs) {
        Map<String, String> query = new HashMap<>();
        // Arguments are key, value pairs. An odd count throws on the last key, and a repeated key
        // keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            query.put(pairs[i], pairs[i + 1]);
        }
        return shop.answer(query);
    }
}
