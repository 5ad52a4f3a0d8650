/*
 * Covers each startup path of SplashActivity: no network, a fresh install, a stored user
 * re-checked with the server, an unreachable server, an account the server no longer knows, an
 * outdated version, and a blocked user. Each test checks the dialog or toast shown, the activity
 * opened and what MemoryStorage keeps.
 */
package com.jaltelio.elattar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends ShopTestBase {

    @Test
    public void offlineShowsTheConnectionDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the dialog shows during setup itself, so no wait is needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("فشل عند الاتصال بالانترنت برجاء التحقق من توافر الشبكة", dialogMessage());
    }

    @Test
    public void newInstallOpensLogin() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        follow(LoginActivity.class);
    }

    @Test
    public void storedUserIsCheckedAgainAndOpensVendors() throws Exception {
        // Points and the free limit are stored as 0 so the check below proves the server refreshed
        // them to 40 and 30.
        signIn(1, "01012345678", 0, MAADI, 0, 0);
        Robolectric.buildActivity(SplashActivity.class).setup();
        follow(VendorsActivity.class);
        waitFor(() -> memory.getShipping() == 15f && memory.getMinimum() == 100f);
        assertEquals(40f, memory.getPoints(), 0);
        assertEquals(30f, memory.getMaxFree(), 0);
    }

    @Test
    public void unreachableServerIsToldAndTheSplashCloses() throws Exception {
        // The server is stopped before either splash starts, so both the fresh and the stored path
        // hit the failure.
        shop.stop();
        SplashActivity fresh = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(fresh::isFinishing);
        signIn();
        SplashActivity stored = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(stored::isFinishing);
        assertEquals("فشل عند الاتصال بالانترنت برجاء التحقق من توافر الشبكة", ShadowToast.getTextOfLatestToast());
        // The stored profile survives an unreachable server.
        assertEquals(1, memory.getID());
    }

    @Test
    public void storedAccountTheServerNoLongerKnowsSignsInAgain() throws Exception {
        // ID 9 is unknown to the server, so the stored profile is cleared and login opens.
        signIn(9, "01099999999", 0, MAADI, 0, 0);
        Robolectric.buildActivity(SplashActivity.class).setup();
        follow(LoginActivity.class);
        assertEquals(0, memory.getID());
    }

    @Test
    public void olderAppShowsTheUpdateDialog() throws Exception {
        // A higher LatestVersion setting on the server makes the installed app count as outdated.
        shop.settings.put("LatestVersion", "6.5");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> dialogMessage().equals("برجاء التحديث للنسخة الأخيرة"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void blockedUserIsSignedOutAndTheAppExits() throws Exception {
        signIn(3, "01212345678", 0, "الدقي", 0, 0);
        boolean[] exited = {false};
        // System.exit is caught here: checkExit records the call and throws so the test JVM keeps
        // running. The empty checkPermission leaves every other operation allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit");
            }
        });
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            waitFor(() -> exited[0]);
        } finally {
            // The default manager is restored even if the wait times out.
            System.setSecurityManager(null);
        }
        assertEquals("تم حظر الحساب", ShadowToast.getTextOfLatestToast());
        assertEquals(0, memory.getID());
        assertEquals("", memory.getName());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
    }
}
