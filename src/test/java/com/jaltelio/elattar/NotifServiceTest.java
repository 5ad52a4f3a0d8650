/*
 * Exercises NotifService's polling of broadcasts and order statuses, and NotifService2's handling
 * of pushes. Notifications are read back from the NotificationManager shadow as "title: text"
 * strings. The tests check which notices are posted, the notified marker stored in MemoryStorage,
 * and that polling again posts nothing twice.
 */
package com.jaltelio.elattar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jaltelio.elattar.host.Phone;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NotifServiceTest extends ShopTestBase {

    /**
     * Reads every posted notification as its title and text joined by ": ".
     */
    List<String> posted() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().stream()
                .map(n -> n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT))
                .collect(Collectors.toList());
    }

    @Test
    public void pollPostsPreparedOrdersAndBroadcastsOnce() throws Exception {
        signIn();
        // Sets up order 1 for customer 1 and marks it with status 1, so polling finds a status
        // change to report.
        ask("type", "addtocart", "itemid", "1", "custid", "1", "quantity", "2");
        ask("type", "addorder", "custid", "1", "notes", "", "custtype", "0", "discount", "5", "vendorid", "1");
        ask("type", "setorderstatus", "id", "1", "status", "1");
        NotifService service = Robolectric.buildService(NotifService.class).create().startCommand(0, 1).get();
        waitFor(() -> posted().size() == 2);
        // The list is sorted because the broadcast and the order notice come from separate tasks
        // and can post in either order.
        assertEquals("[العطار: خصم خاص لتجار الجملة, تهانينا تم تجهيز طلبك وهو آلان في الطريق إليك: تم تجهيز طلبك رقم 1برجاء تجهيز مبلغ 50.0 جنيه]",
                posted().stream().sorted().collect(Collectors.toList()).toString());
        assertEquals("-1", memory.getNotified());
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notification must name a channel that exists on the manager.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            assertNotNull(n.getChannelId());
            assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        }

        // Running both polls again adds nothing, so each notice is posted only once.
        service.new GetNotifications().execute("");
        service.new GetOrders().execute("");
        Phone.waitFor(() -> false, 1000);
        assertEquals(2, posted().size());
    }

    @Test
    public void broadcastsFollowTheCustomerType() throws Exception {
        // A customer of type 1 receives a different broadcast and a different stored marker.
        signIn(2, "01112345678", 1, "مدينة نصر", 10, 20);
        NotifService service = Robolectric.buildService(NotifService.class).create().get();
        service.new GetNotifications().execute("");
        waitFor(() -> posted().size() == 1);
        assertEquals("[العطار: خصم على الأعشاب هذا الأسبوع]", posted().toString());
        assertEquals("-2", memory.getNotified());
    }

    @Test
    public void pushWithABodyIsShownAndDataOnlyIsNot() {
        // A push with only data extras posts nothing. A push carrying a "body" is shown with the
        // app's title.
        Robolectric.buildService(NotifService2.class, new Intent().putExtra("from", "shop").putExtra("kind", "sync"))
                .create().startCommand(0, 1);
        assertEquals(0, posted().size());
        Robolectric.buildService(NotifService2.class, new Intent().putExtra("from", "shop").putExtra("body", "وصلت عروض جديدة"))
                .create().startCommand(0, 2);
        assertEquals("[وفر ماركت: وصلت عروض جديدة]", posted().toString());
    }
}
