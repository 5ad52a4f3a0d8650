// Stand-in for the phone the app runs on, on top of Robolectric: starts the shop server stand-in and
// points the app at it, lets the main looper and the app's background threads run, opens the
// activities the app starts, and reads what a screen shows. Used by AppStart and by the tests.
package com.jaltelio.elattar.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.elattar.CurrentInfo;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

public final class Phone {
    private Phone() {
    }

    /** Starts the shop server on a free port of 127.0.0.1 and points the app at it. */
    public static ShopServer startShop() throws Exception {
        installNetworkLikeAPhone();
        ShopServer shop = new ShopServer(Paths.get(ShopServer.DEFAULT_DATA));
        int port = shop.start(0);
        CurrentInfo.sServerName = "http://127.0.0.1:" + port + "/dammarket.aspx?";
        CurrentInfo.sServerNamePure = "http://127.0.0.1:" + port + "/";
        return shop;
    }

    private static boolean networkInstalled;

    /**
     * The JVM's HTTP client where it differs from a phone's: a phone sends characters beyond ASCII in
     * a URL percent-encoded as UTF-8 (the JVM sends raw bytes), and its URL.getContent() gives the
     * body's stream whatever the type (the JVM would hand an image over as an AWT ImageProducer).
     */
    private static synchronized void installNetworkLikeAPhone() throws Exception {
        if (networkInstalled) {
            return;
        }
        networkInstalled = true;
        URLStreamHandler jdk = (URLStreamHandler) Class.forName("sun.net.www.protocol.http.Handler")
                .getDeclaredConstructor().newInstance();
        try {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    StringBuilder ascii = new StringBuilder();
                    for (byte b : url.toExternalForm().getBytes(StandardCharsets.UTF_8)) {
                        ascii.append(b < 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
                    }
                    return new URL(null, ascii.toString(), jdk).openConnection();
                }
            });
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set once per JVM, by an earlier sandbox
        }
    }

    /** Runs the main looper until the condition holds; false after the time is out. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Opens the next activity the app starts, as the system would; null if none is started in time. */
    public static Activity follow(long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null, millis);
        if (next[0] == null || next[0].getComponent() == null) {
            return null;
        }
        return open(next[0]);
    }

    /** Creates, starts and shows the activity an intent names, as the system would. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a view tree shows, in order, split by " | ". */
    public static String screen(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    public static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    public static String screen(Dialog dialog) {
        return screen(dialog.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
