/*
 * Drives the link between handheld navigation and watch in one process. Before each test a fresh
 * MainWearService runs, a local receiver records each DATA_GPS and DATA_STATUS broadcast into
 * watchBroadcasts, a "Loire" navigation over ORLY, CDG and TOUSSUS starts, and the stub's
 * connection delay passes. Tests feed fixes, page changes and clock time, then compare the watch
 * notification, the recorded broadcasts and notificationActivity's views with the handheld's text
 * from navigation.text. The way back fires the notification's actions and checks the handheld
 * pager, LeaveNavigationService, service and screen.
 */
package com.brimeren.copilotwear;

import static com.brimeren.copilotwear.AppTestSupport.CDG;
import static com.brimeren.copilotwear.AppTestSupport.ORLY;
import static com.brimeren.copilotwear.AppTestSupport.TOUSSUS;
import static com.brimeren.copilotwear.AppTestSupport.fix;
import static com.brimeren.copilotwear.AppTestSupport.idle;
import static com.brimeren.copilotwear.AppTestSupport.idleFor;
import static com.brimeren.copilotwear.AppTestSupport.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The handheld's navigation on the watch, and the watch's actions back. */
@RunWith(RobolectricTestRunner.class)
public class WearLinkTest {
    /**
     * Filled in delivery order; JUnit makes a new test instance per test, so it starts empty each
     * time.
     */
    private final List<Intent> watchBroadcasts = new ArrayList<>();
    private AppTestSupport.Navigation navigation;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        Robolectric.buildService(MainWearService.class).create();
        IntentFilter filter = new IntentFilter("com.brimeren.DATA_GPS");
        filter.addAction("com.brimeren.DATA_STATUS");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                watchBroadcasts.add(intent);
            }
        }, filter);
        // CDG, index 1, is the first target, as the first test's title check shows.
        navigation = AppTestSupport.startNavigation("Loire", ORLY, CDG, TOUSSUS);
        // The stub client connects only CONNECTION_DELAY (100 ms) after connect().
        idleFor(GoogleApiClient.CONNECTION_DELAY);
    }

    /**
     * Null when nothing is posted under that id.
     */
    private static Notification watchNotification() {
        return shadowOf(notifications()).getNotification(MainWearService.NOTIFICATION_ID);
    }

    /**
     * Walks backwards so the newest match wins; null if none.
     */
    private Intent lastWatchBroadcast(String action) {
        for (int i = watchBroadcasts.size() - 1; i >= 0; i--) {
            if (watchBroadcasts.get(i).getAction().equals(action)) {
                return watchBroadcasts.get(i);
            }
        }
        return null;
    }

    /** A fix at the given heading, placed so that the bearing to the target is about the given one. */
    private Location fixHeading(Point target, float bearingToTarget, float heading) {
        // Steps back 0.2 degree of latitude times cos and 0.3 of longitude times sin, putting the
        // target roughly along the bearing: at 100 degrees the fix lies 0.035 north and 0.295 west
        // of it.
        double rad = Math.toRadians(bearingToTarget);
        return fix(target.getLat() - 0.2 * Math.cos(rad), target.getLng() - 0.3 * Math.sin(rad), 40f, heading, 800);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls up to five seconds of wall time, idling the main looper; on timeout it just
        // returns, leaving the next assertion to fail.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.yield();
        }
    }

    @Test
    public void eachStepOfTheNavigationReachesTheWatch() {
        // Before any fix: target name as title, route name as text.
        assertEquals(CDG.getPointName(), watchNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Loire", watchNotification().extras.getString(Notification.EXTRA_TEXT));

        idleFor(3000);
        assertEquals(0, lastWatchBroadcast("com.brimeren.DATA_STATUS").getIntExtra("status", -1));
        fix(ORLY.getLat(), ORLY.getLng(), 50f, 10f, 1000);
        Intent data = lastWatchBroadcast("com.brimeren.DATA_GPS");
        // Pairs of broadcast extra and view id, as text, whose handheld value the extra must
        // match.
        for (String[] shown : new String[][]{{"speed", "" + R.id.speed}, {"heading", "" + R.id.heading},
                {"altitude", "" + R.id.altitude}, {"distance", "" + R.id.distance}, {"bearing", "" + R.id.bearing},
                {"ete", "" + R.id.ETE}}) {
            assertEquals(navigation.text(1, Integer.parseInt(shown[1])), data.getStringExtra(shown[0]));
        }
        // With a fix, title and text turn to bearing and distance.
        assertEquals(navigation.text(1, R.id.bearing), watchNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(navigation.text(1, R.id.distance), watchNotification().extras.getString(Notification.EXTRA_TEXT));
        // Nine more seconds without a fix moves the status from 0 to 2.
        idleFor(9000);
        assertEquals(2, lastWatchBroadcast("com.brimeren.DATA_STATUS").getIntExtra("status", -1));

        // Paging the handheld retargets the watch.
        navigation.pager().setCurrentItem(2);
        idle();
        assertEquals(TOUSSUS.getPointName(), watchNotification().extras.getString(Notification.EXTRA_TITLE));

        navigation.service.destroy();
        idle();
        assertNull(watchNotification());
    }

    @Test
    public void theTurnArrowFollowsBearingMinusHeadingAcrossNorth() {
        // Bearing, heading, icon: the arrow follows bearing minus heading, so 2 is straight, -20
        // lowleft, 20 lowright, -50 left, 60 right, and 10 - 350 wraps to 20, lowright.
        int[][] cases = {{100, 98, R.drawable.straight}, {100, 120, R.drawable.lowleft}, {100, 80, R.drawable.lowright},
                {100, 150, R.drawable.left}, {100, 40, R.drawable.right}, {10, 350, R.drawable.lowright}};
        for (int[] turn : cases) {
            // This fix only places the handheld so its shown bearing can be read.
            Location at = fixHeading(CDG, turn[0], 0);
            int bearing = Integer.parseInt(navigation.text(1, R.id.bearing).replace("\u00B0", ""));
            // The heading makes shown bearing minus heading exact: a shown 11 in the last case
            // gives (11 + 350 - 10 + 360) % 360 = 351, and 11 - 351 = -340, which is 20.
            fix(at.getLatitude(), at.getLongitude(), 40f, (bearing + turn[1] - turn[0] + 360) % 360, 800);
            assertEquals("bearing " + turn[0] + " heading " + turn[1], turn[2],
                    watchNotification().getSmallIcon().getResId());
        }
        // A GPS update without fix data: the icon falls back to ic_launcher and the text shows the
        // sent distance.
        PutDataMapRequest noFix = PutDataMapRequest.create(WearableBridge.PATH_UPDATE_GPS_DATA);
        noFix.getDataMap().putString("routeName", "Loire");
        noFix.getDataMap().putString("pointName", CDG.getPointName());
        noFix.getDataMap().putString("distance", "12NM");
        Wearable.DataApi.putDataItem(null, noFix.asPutDataRequest());
        idle();
        assertEquals(R.drawable.ic_launcher, watchNotification().getSmallIcon().getResId());
        assertEquals("12NM", watchNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void theFullScreenDisplayShowsTheNotificationsDataAndFollowsTheWatchBroadcasts() {
        fix(ORLY.getLat(), ORLY.getLng(), 50f, 10f, 1000);
        // notificationActivity opens from the notification's display intent and shows what it
        // carries.
        Intent display = shadowOf(new NotificationCompat.WearableExtender(watchNotification()).getDisplayIntent())
                .getSavedIntent();
        notificationActivity screen = Robolectric.buildActivity(notificationActivity.class, display).setup().get();
        assertEquals(CDG.getPointName(), ((TextView) screen.findViewById(R.id.pointName)).getText().toString());
        assertEquals(navigation.text(1, R.id.ETE), ((TextView) screen.findViewById(R.id.ETE)).getText().toString());
        assertEquals(navigation.text(1, R.id.speed), ((TextView) screen.findViewById(R.id.speed)).getText().toString());

        // A later fix reaches the open screen through the watch broadcasts.
        fix(ORLY.getLat() + 0.05, ORLY.getLng(), 30f, 20f, 600);
        for (int id : new int[]{R.id.heading, R.id.bearing, R.id.distance, R.id.speed, R.id.altitude, R.id.ETE}) {
            assertEquals(navigation.text(1, id), ((TextView) screen.findViewById(id)).getText().toString());
        }
        idleFor(9000);
        assertEquals("WEAK GPS SIGNAL", ((TextView) screen.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void theWatchActionsMoveToTheNextPointAndLeaveTheNavigation() throws Exception {
        // From the last point, index 2, Next point wraps to 0.
        navigation.pager().setCurrentItem(2);
        idle();
        watchNotification().actions[0].actionIntent.send();
        // Polls, since the action's effect may take several loop turns.
        waitFor(() -> navigation.pager().getCurrentItem() == 0);
        assertEquals(0, navigation.pager().getCurrentItem());
        assertEquals("To " + ORLY.getPointName(), shadowOf(notifications()).getNotification(0).extras.getString(Notification.EXTRA_TEXT));

        watchNotification().actions[1].actionIntent.send();
        idle();
        // Robolectric only records started services, so the test runs LeaveNavigationService
        // itself.
        Intent leave = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LeaveNavigationService.class.getName(), leave.getComponent().getClassName());
        Robolectric.buildService(LeaveNavigationService.class, leave).create().startCommand(0, 1);
        idle();
        assertTrue(shadowOf(navigation.service.get()).isStoppedBySelf());
        assertTrue(navigation.screen.get().isFinishing());
    }

    /** The link drops and comes back, as Google Play services reports it: suspended, then connected again. */
    private void dropAndRestoreTheLink() {
        // Marks the stub client in the service's bridge disconnected and suspends each callback;
        // connect() then posts onConnected again after CONNECTION_DELAY.
        GoogleApiClient client = ReflectionHelpers.getField(
                ReflectionHelpers.getField(navigation.service.get(), "wearableBridge"), "mGoogleApiClient");
        ReflectionHelpers.setField(client, "connected", false);
        List<GoogleApiClient.ConnectionCallbacks> callbacks = ReflectionHelpers.getField(client, "connectionCallbacks");
        for (GoogleApiClient.ConnectionCallbacks callback : callbacks) {
            callback.onConnectionSuspended(1);
        }
        client.connect();
        idleFor(GoogleApiClient.CONNECTION_DELAY);
    }

    @Test
    public void theWatchActionsStillArriveAfterTheScreenTurnsOrTheLinkDrops() throws Exception {
        // After recreating the screen, Next point from CDG, index 1, still reaches index 2.
        navigation.screen.recreate();
        idle();
        watchNotification().actions[0].actionIntent.send();
        waitFor(() -> navigation.pager().getCurrentItem() == 2);
        assertEquals(2, navigation.pager().getCurrentItem());

        // After the link drops and returns, Next point still wraps from 2 to 0.
        dropAndRestoreTheLink();
        watchNotification().actions[0].actionIntent.send();
        waitFor(() -> navigation.pager().getCurrentItem() == 0);
        assertEquals(0, navigation.pager().getCurrentItem());
    }
}
