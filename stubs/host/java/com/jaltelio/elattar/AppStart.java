// The README start, the host's part and no more: Robolectric stands in for the phone. Starts the shop
// server stand-in, points the app at it, launches the manifest's launcher activity, then follows the
// activities the app opens by itself, printing what each screen shows, until the app waits for input.
// Run with: mvn -B -q test -Dtest=AppStart (the plain test command does not run it).
package com.jaltelio.elattar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.jaltelio.elattar.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShopServer shop = Phone.startShop();
        System.out.println("shop server: " + CurrentInfo.sServerName);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Phone.open(launch);
        while (activity != null) {
            System.out.println("[" + activity.getClass().getSimpleName() + "] " + Phone.screen(activity));
            activity = Phone.follow(10000);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + Phone.screen(dialog));
        }
        System.out.println("the app waits for input");
        shop.stop();
    }
}
