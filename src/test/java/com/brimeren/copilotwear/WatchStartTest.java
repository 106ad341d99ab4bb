/*
 * Checks that a start request sent from the handheld through WearableBridge makes the watch's
 * MainWearService post its ongoing notification. The service is created first, a two-point route
 * is started at index 1, and the clock is advanced by the stub client's connection delay so its
 * delayed connect can fire. The notification is then read by its id, and its title, text, flag,
 * actions and wearable display intent are checked.
 */
package com.brimeren.copilotwear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The watch part starts as the data layer's listener service and shows the navigation. */
@RunWith(RobolectricTestRunner.class)
public class WatchStartTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @Test
    public void startItemFromTheHandheldPostsTheOngoingNotification() {
        // Made first, so the service exists when the posted delivery runs.
        Robolectric.buildService(MainWearService.class).create();
        Context context = RuntimeEnvironment.getApplication();
        Routes.Route route = new Routes.Route("Island hop");
        route.getPoints().add(AppTestSupport.ORLY);
        route.getPoints().add(AppTestSupport.MELUN);

        WearableBridge bridge = new WearableBridge(context);
        bridge.connect();
        // Index 1 is MELUN, hence MELUN's name as the expected title.
        bridge.startNavOnWatch(route, 1);
        AppTestSupport.idleFor(GoogleApiClient.CONNECTION_DELAY);

        Notification notification = shadowOf(AppTestSupport.notifications()).getNotification(MainWearService.NOTIFICATION_ID);
        assertEquals(AppTestSupport.MELUN.getPointName(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Island hop", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals("Next point", notification.actions[0].title.toString());
        assertEquals("Leave", notification.actions[1].title.toString());
        // The wearable display intent must open notificationActivity carrying the point name.
        PendingIntent display = new NotificationCompat.WearableExtender(notification).getDisplayIntent();
        assertEquals(notificationActivity.class.getName(),
                shadowOf(display).getSavedIntent().getComponent().getClassName());
        assertEquals(AppTestSupport.MELUN.getPointName(), shadowOf(display).getSavedIntent().getStringExtra("pointName"));
    }
}
