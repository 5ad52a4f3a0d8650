/*
 * Runs as a sticky background service that polls the server every 30 seconds and turns the
 * responses into system notifications. On start it schedules a repeating task on its Timer; each
 * tick launches GetOrders when a stored user ID above 0 exists, and always launches
 * GetNotifications. GetOrders posts one notification per entry in the "notifs" array, while
 * GetNotifications shows only entries whose type matches the stored user type and whose ID is not
 * yet in the stored Notified list, then appends that ID. The builder field links
 * createNotification to showNotifications, so the former must run first.
 */
package com.jaltelio.elattar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifService extends Service {
    /**
     * Set true only in onCreate and false only in onDestroy; it is read just to decide whether to
     * log that the service is running.
     */
    private boolean isRunning  = false;

    private static final String TAG = "CheckNotifService";
    /**
     * Created in onCreate and cancelled in onDestroy; onStartCommand adds tasks to it, which works
     * because Android calls onCreate before any start command.
     */
    private Timer myTimer;
    NotificationCompat.Builder builder;
    MemoryStorage memoryStorage;

    public NotifService() {
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "Service2 onCreate");
        isRunning = true;
        myTimer = new Timer();
        memoryStorage = new MemoryStorage(NotifService.this);
    }

    /**
     * Always uses channel "1" and notification ID 1, so each new broadcast replaces the previous
     * one on screen instead of stacking.
     */
    private void createNewsNotification(String Quote, String Detail) {
        createNotificationChannel("Sample Market", "Sample Market", "1", NotifService.this);
        createNotification(Quote, Detail, "1");
        showNotifications(1);
    }

    /**
     * Creating a channel whose ID already exists only updates its name and description, so calling
     * this before every notification still leaves a single channel "1".
     */
    private void createNotificationChannel(CharSequence name, String description, String CHANNEL_ID, Context context){
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);
        NotificationManager notificationManager = ContextCompat.getSystemService(context, NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * The pending intent opens SplashActivity with its parent stack and serves both the tap on the
     * notification and the extra action button.
     */
    private void createNotification(String Quote, String Detail, String CHANNEL_ID) {
        Intent resultIntent = new Intent(NotifService.this, SplashActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(NotifService.this);
        stackBuilder.addNextIntentWithParentStack(resultIntent);
        PendingIntent receiptPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Kept in the field so showNotifications can build it; the vibrate pattern lists
        // alternating off and on durations in milliseconds, starting with a wait.
        builder = new NotificationCompat.Builder(NotifService.this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(Quote)
                .setContentText(Detail)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(receiptPendingIntent)
                .addAction(R.drawable.icon, "فتح التطبيق", receiptPendingIntent)
                .setVibrate(new long[]{1000, 500, 1000, 0, 1000});
    }

    private void showNotifications(int id){
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(NotifService.this);
        notificationManager.notify(id, builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service2 onStartCommand");
        // The thread only schedules the timer and returns; the polling itself runs on the Timer's
        // own thread, and each start command adds another repeating task to the same timer.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Poll the server every 30 seconds
                myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try{
                            // Order polling needs a user ID, so the stored default of 0 skips it
                            // while broadcast polling still runs.
                            if(memoryStorage.getID() > 0){
                                GetOrders getOrders = new GetOrders();
                                getOrders.execute("");
                            }

                            GetNotifications getNotifications = new GetNotifications();
                            getNotifications.execute("");

                        } catch(Exception e) {
                        }
                    }
                }, 0, 30000);
                if(isRunning){
                    Log.i(TAG, "Service2 running");
                }
            }
        }).start();
        // START_STICKY asks the system to recreate the service after it is killed, with
        // onStartCommand called again.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Service2 onBind");
        // Returning null means clients cannot bind; the service is used only through startService.
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            isRunning = false;
            myTimer.cancel();
            // Starting the service again from onDestroy requests a new instance, with a fresh
            // onCreate and timer, so polling resumes after the service is destroyed.
            startService(new Intent(NotifService.this,NotifService.class));
            Log.i(TAG, "Service2 onDestroy");
        } catch (Exception ex) {}
    }


    public class GetOrders extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            JSONParser jParser = new JSONParser();
            // The stored user ID is appended to the query, and spaces are then replaced with %20,
            // the only escaping done on the URL.
            String link = CurrentInfo.sServerName + "type=notifyorders&id=" + memoryStorage.getID();
            link = link.replace(" ", "%20");
            try {
                JSONObject json = jParser.getJSONFromUrl(link);
                JSONArray notifs = null;
                try {
                    // A missing or non-array "notifs" key throws here and is caught below, so
                    // nothing is posted for that poll.
                    notifs = json.getJSONArray("notifs");
                    createNotificationChannel("Sample Market", "Sample Market", "1", NotifService.this);

                    // One notification per prepared order
                    for (int i = 0; i < notifs.length(); i++) {

                        JSONObject c = notifs.getJSONObject(i);

                        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        // The amount shown is Shipping plus Total parsed as floats, e.g. "15" and
                        // "100" give 115.0; a value that does not parse throws and ends the loop
                        // for the remaining entries.
                        NotificationCompat.Builder notificationBuilder =
                                new NotificationCompat.Builder(NotifService.this, "1")
                                        .setSmallIcon(R.drawable.icon)
                                        .setContentTitle("تهانينا تم تجهيز طلبك وهو آلان في الطريق إليك")
                                        .setContentText("تم تجهيز طلبك رقم " + c.getString("ID").toString() + "برجاء تجهيز مبلغ " + (Float.parseFloat(c.getString("Shipping")) + Float.parseFloat(c.getString("Total"))) + " جنيه")
                                        .setAutoCancel(true)
                                        .setSound(defaultSoundUri);

                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // IDs are i*10, so entry 0 gets 0 and entry 1 gets 10; each poll reuses
                        // the same IDs, replacing what the previous poll posted at the same index.
                        notificationManager.notify(i*10 /* ID */, notificationBuilder.build());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    public class GetNotifications extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            JSONParser jParser = new JSONParser();
            String link = CurrentInfo.sServerName + "type=getnotifs";
            Log.d("here", link);
            Log.d("here", memoryStorage.getNotified());
            link = link.replace(" ", "%20");
            try {
                JSONObject json = jParser.getJSONFromUrl(link);
                JSONArray notifs = null;
                try {
                    notifs = json.getJSONArray("notifs");

                    // Show each notification for this user type only once
                    for (int i = 0; i < notifs.length(); i++) {

                        JSONObject c = notifs.getJSONObject(i);

                        String ID = c.getString("ID");
                        String type = c.getString("NotifType").toString();
                        // The text is turned back into bytes one per character with ISO-8859-1 and
                        // decoded as UTF-8, recovering text whose UTF-8 bytes were read as Latin-1
                        // characters; the title below gets the same treatment.
                        String mall = new String(type.getBytes("ISO-8859-1"), "UTF-8");
                        // aType is 0 when the decoded type contains the marker word and 1
                        // otherwise, and it must equal the stored user type for the entry to be
                        // shown.
                        int aType = 1;
                        if (mall.contains("تاجر"))
                            aType = 0;

                        if (memoryStorage.getType() == aType) {
                            // The stored list looks like "-7-12", so split gives "", "7" and "12";
                            // an ID counts as new when the list is empty or absent from those
                            // parts, and whole parts are compared, so ID 2 does not match 12.
                            if ((memoryStorage.getNotified().length() <= 1) || (!Arrays.asList(memoryStorage.getNotified().split("-")).contains(ID))) {
                                createNewsNotification(getResources().getString(R.string.app_name), new String(c.getString("Title").toString().getBytes("ISO-8859-1"), "UTF-8"));

                                // The first stored ID gets a leading dash, e.g. "" becomes "-7",
                                // and later ones are appended, e.g. "-7-12", which keeps the split
                                // above working.
                                if (memoryStorage.getNotified().length() > 1) {
                                    memoryStorage.setNotified(memoryStorage.getNotified() + "-" + c.getString("ID").toString());
                                } else {
                                    memoryStorage.setNotified("-" + c.getString("ID").toString());
                                }
                            }
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

}
