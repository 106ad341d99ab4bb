/*
 * Keeps route navigation running in the background and sends position data to the phone screens
 * and the watch. onCreate builds the GPS manager, with this service as its callback, and connects
 * the watch bridge. Each start command loads the route named in the intent, publishes the static
 * instance, announces itself with a local broadcast and restarts a three-second status loop. GoTo
 * picks the target point, points the GPS at it, refreshes the ongoing notification, and tells the
 * watch and the listener. Every GPS update becomes a local GPS_DATA_UPDATE broadcast plus a watch
 * message, both tagged with the current point index.
 */
package com.brimeren.copilotwear;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

public class GotoMainService extends Service implements onGpsUpdateInt {

    public static final String GPS_DATA_UPDATE = "com.brimeren.GPS_DATA_UPDATE";
    public static final String GPS_STATUS_UPDATE = "com.brimeren.GPS_STATUS_UPDATE";
    public static final String SERVICE_STARTED = "com.brimeren.SERVICE_STARTED";
    public static final String ROUTE_ID = "com.brimeren.pilot.ROUTEID";
    public static final String TAG = "GPS_Service";
    /**
     * Static, so code without an instance can read it. The status loop checks it on each tick and
     * stops rescheduling once it is false, and onDestroy clears it.
     */
    private static boolean isNavigating = false;
    private gpsLocationManager gps;
    private Routes.Route route;
    private Handler handler;
    private static GotoMainService sInstance;
    /**
     * Index into route.getPoints() of the current target. It stays 0 until GoTo runs and is copied
     * into every status and data broadcast so receivers can match the data to a point.
     */
    private int position;
    /**
     * Elapsed-realtime base of the navigation clock. It is taken when the service is created and
     * reset to 0 on destroy, and GotoSliderPager treats 0 as no running clock.
     */
    private long startNavTime;
    private WearableBridge wearableBridge;

    private NotificationCompat.Builder mBuilder;

    @Override
    public void onCreate() {
        startNavTime = SystemClock.elapsedRealtime();
        gps = new gpsLocationManager(getApplicationContext());
        gps.setOnGpsUpdate(this);
        wearableBridge = new WearableBridge(getApplicationContext());
        wearableBridge.connect();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String routeId = intent.getStringExtra(ROUTE_ID);
            // The extra holds the route id as a string. A null intent, as a sticky restart can
            // deliver, leaves route unchanged.
            this.route = Routes.getRouteById(Long.valueOf(routeId));
        }
        // getInstance() returns null until the first start command arrives, not merely until
        // onCreate runs, and again once the service is destroyed.
        sInstance = this;
        Intent i = new Intent(SERVICE_STARTED);
        // Sent after sInstance is set, so a receiver of SERVICE_STARTED can already reach this
        // service through getInstance.
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        startSendingStatusInterval();

        return START_STICKY;
    }

    private void startSendingStatusInterval() {
        // A later start command replaces the running loop, so one loop runs at a time.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = new Handler();
        final Runnable statusRunnable = new Runnable() {
            @Override
            public void run() {
                final int status = getGpsStatus();
                Intent i = new Intent(GPS_STATUS_UPDATE);
                Bundle statusBundle = new Bundle();
                statusBundle.putInt("status", status);
                statusBundle.putInt("position", position);
                i.putExtras(statusBundle);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);

                // Only levels 0 to 2 go to the watch here. A fresh fix (3) is not sent by this
                // loop, while fix data reaches the watch through onGpsUpdate.
                if (status > -1 && status < 3) {
                    wearableBridge.sendStatusToWatch(route, position, status);
                }

                // Reschedules itself every 3000 ms while navigation is on. Once the flag is off
                // the tick ends the loop, and only another start command begins a new one.
                if (isNavigating) {
                    handler.postDelayed(this, 3000);
                } else {
                    handler.removeCallbacks(this);
                }

            }
        };
        // The first tick runs as soon as the main looper is free, not after the delay.
        handler.post(statusRunnable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        isNavigating = false;
        startNavTime = 0;
        super.onDestroy();
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the navigation notification posted under id 0, along with any other notification
        // this app is showing.
        mNotificationManager.cancelAll();
        wearableBridge.stopNavOnWatch();
        gps.finish();
        gotoListener = null;
        sInstance = null;
    }

    /**
     * Needs a route from a start command and a position within route.getPoints(), or the lookup
     * below throws. position is stored first, so GPS broadcasts from now on carry the new index.
     */
    public void GoTo(final int position) {
        this.position = position;
        String pointName = this.route.getPoints().get(position).getPointName();
        gps.GoTo(this.route.getPoints().get(position));
        setNotificationNav(pointName);
        wearableBridge.startNavOnWatch(this.route, position);
        if (gotoListener != null) {
            gotoListener.onGoto(route, position);
        }
    }

    private gotoServiceListener gotoListener;

    public void setOnGotoListener(gotoServiceListener listener) {
        gotoListener = listener;
    }

    @Override
    public void onGpsUpdate(gpsLocationManager.DataGps dataGps) {
        Intent i = new Intent(GPS_DATA_UPDATE);
        Bundle datagpsBundle = new Bundle();
        datagpsBundle.putString("speed", dataGps.getStringSpeed());
        datagpsBundle.putString("heading", dataGps.getStringHeading());
        datagpsBundle.putString("altitude", dataGps.getStringAltitude());
        datagpsBundle.putString("distance", dataGps.getStringDistance());
        datagpsBundle.putString("bearing", dataGps.getStringBearing());
        datagpsBundle.putString("ete", dataGps.getETE());
        datagpsBundle.putFloat("compass", dataGps.getRelativeBearing());
        datagpsBundle.putInt("position", this.position);
        i.putExtras(datagpsBundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        wearableBridge.sendDataToWatch(this.route, this.position, dataGps);
        onGpsStatusChanged(-1);
    }

    @Override
    public void onGpsStatusChanged(int gpsStatus) {

    }

    /**
     * Builds the notification once and afterwards only swaps its text. setOnlyAlertOnce keeps
     * later updates silent, and posting under the same id 0 replaces the shown notification
     * instead of adding another.
     */
    private void setNotificationNav(String pointName) {
        if (mBuilder == null) {
            // Tapping the notification brings the navigation screen forward, reusing it if it is
            // on top; the action button starts LeaveNavigationService.
            Intent resultIntent = new Intent(this, GotoMainNavigation.class);
            resultIntent.setAction(Intent.ACTION_MAIN);
            resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            Intent leaveNavIntent = new Intent(this, LeaveNavigationService.class);
            PendingIntent leavePendingIntent = PendingIntent.getService(this, 0, leaveNavIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);
            this.mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle("Copilot")
                            .setContentText(this.getString(R.string.to) + " " + pointName)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(bm)
                            .setContentIntent(resultPendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .addAction(R.drawable.ic_action_cancel_white, getString(R.string.leave_navigation), leavePendingIntent)
                            .setOnlyAlertOnce(true)
                            .setOngoing(true);
        } else {
            mBuilder.setContentText(getString(R.string.to) + " " + pointName);
        }
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mBuilder.build());
    }

    public static void setIsNavigating(boolean isNavigating) {
        GotoMainService.isNavigating = isNavigating;
    }

    public static GotoMainService getInstance() {
        return sInstance;
    }

    /**
     * Grades GPS freshness from the age of the last fix: 0 when none has arrived, 3 under 6 s, 2
     * under 12 s, otherwise 1. For example, a fix 8000 ms old fails the first test and passes the
     * second, giving 2.
     */
    public int getGpsStatus() {
        if (gps.getLastLocationTime() > 0) {
            if (SystemClock.elapsedRealtime() - gps.getLastLocationTime() < 6000) {
                return 3;
            } else if (SystemClock.elapsedRealtime() - gps.getLastLocationTime() < 12000) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    public static boolean isNavigating() {
        return isNavigating;
    }

    /**
     * Wraps past the last point: with 5 points and position 4, nextPos becomes 5, meets the size
     * check and resets to 0. It neither changes position nor calls GoTo; any move is left to the
     * listener's onGoto.
     */
    public void GoToNextPoint() {
        int nextPos = position + 1;
        if (nextPos >= route.getPoints().size()) {
            nextPos = 0;
        }
        if (gotoListener != null) {
            gotoListener.onGoto(route, nextPos);
        }
    }

    public long getStartNavTime() {
        return startNavTime;
    }

    /**
     * Fired by GoTo after a switch, and by GoToNextPoint with the proposed next index.
     */
    public interface gotoServiceListener {
        void onGoto(Routes.Route route, int position);
    }
}
