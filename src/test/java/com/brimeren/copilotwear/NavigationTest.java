/*
 * Drives navigation from end to end. AppTestSupport.startNavigation stores a route, opens it and
 * taps play, then builds the navigation screen and GotoMainService from the intents the app
 * issued. Tests feed GPS locations through the shadow location manager and compare the shown page
 * with values recomputed here, using the same unit factors and roundings. They also check the
 * ongoing notification and its Leave action, and whether leaving, going back or rotating stops the
 * service or keeps it running. reset runs again inside a test before a second navigation, because
 * the service and broadcast statics outlive the first one.
 */
package com.brimeren.copilotwear;

import static com.brimeren.copilotwear.AppTestSupport.CDG;
import static com.brimeren.copilotwear.AppTestSupport.ORLY;
import static com.brimeren.copilotwear.AppTestSupport.TOUSSUS;
import static com.brimeren.copilotwear.AppTestSupport.fix;
import static com.brimeren.copilotwear.AppTestSupport.idle;
import static com.brimeren.copilotwear.AppTestSupport.idleFor;
import static com.brimeren.copilotwear.AppTestSupport.locationManager;
import static com.brimeren.copilotwear.AppTestSupport.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Navigation from the route editor's play button. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    /**
     * The text last set on the page's name switcher. Robolectric's ViewAnimator keeps its own shown
     * index apart from the one that TextSwitcher.setText writes through, so that text stands in the
     * switcher's next view.
     */
    private static String shownName(AppTestSupport.Navigation navigation, int position) {
        TextSwitcher name = (TextSwitcher) navigation.page(position).findViewById(R.id.pointName);
        return ((TextView) name.getNextView()).getText().toString();
    }

    /** What the page must show for a fix heading to a point, in its units and roundings. */
    private static void assertPageShows(AppTestSupport.Navigation navigation, int position, Location fix, Point to) {
        // distanceBetween writes metres to index 0 and the initial bearing in degrees, from -180
        // to 180, to index 1.
        float[] distanceAndBearing = new float[2];
        Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), to.getLat(), to.getLng(), distanceAndBearing);
        // Brings negative bearings into 0–360 to match the page's text, e.g. -30 becomes 330.
        float bearing = distanceAndBearing[1] < 0 ? distanceAndBearing[1] + 360 : distanceAndBearing[1];
        // Time en route in seconds is distance over ground speed, e.g. 18000 m at 50 m/s gives 360
        // s, which the format below shows as 06:00.
        int seconds = Math.round(distanceAndBearing[0] / fix.getSpeed());
        // Metres per second to knots, rounded up: 50 m/s is 97.19…, shown as 98kt.
        assertEquals((int) Math.ceil(fix.getSpeed() * 1.9438444f) + "kt", navigation.text(position, R.id.speed));
        assertEquals((int) Math.ceil(fix.getBearing()) + "\u00B0", navigation.text(position, R.id.heading));
        assertEquals((int) Math.ceil(fix.getAltitude() * 3.28) + "ft", navigation.text(position, R.id.altitude));
        // Nautical miles of 1852 m, rounded to the nearest whole mile.
        assertEquals(Math.round(distanceAndBearing[0] / 1852) + "NM", navigation.text(position, R.id.distance));
        assertEquals((int) Math.ceil(bearing) + "\u00B0", navigation.text(position, R.id.bearing));
        assertEquals(String.format("%02d:%02d", seconds / 60, seconds % 60), navigation.text(position, R.id.ETE));
        // Bearing relative to the current heading, kept positive by adding 360 before the modulo,
        // e.g. bearing 5 with heading 10 gives 355.
        float relative = (bearing - fix.getBearing() + 360) % 360;
        // Picks the 10° compass image: an angle in (s−5, s+5] maps to s. Anything above 355 wraps
        // to 0, e.g. 356 gives ceil(35.1)·10 = 360, then 360 % 360 = 0.
        int sector = (int) (Math.ceil((relative - 5) / 10) * 10) % 360;
        ImageView compass = (ImageView) navigation.page(position).findViewById(R.id.dynamic_compass);
        // The expected drawable is looked up by its name compass_<sector> and compared with the
        // resource the page's image was created from.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getIdentifier(
                "compass_" + sector, "drawable", "com.brimeren.copilotwear"),
                shadowOf(compass.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playWithGpsOnOpensTheRouteAndStartsTheServiceAndWithGpsOffOffersTheSettings() {
        AppTestSupport.storeRoute("Paris", ORLY, CDG);
        MainNavigationDrawer main = AppTestSupport.launch().get();
        AppTestSupport.openRoute(main, "Paris");
        // GPS off: play must offer the settings dialog and start nothing.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.findViewById(R.id.playfab).performClick();
        idle();
        assertEquals(main.getString(R.string.error_gps_disabled), ((TextView) AppTestSupport.latestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        // No activity starts while the dialog waits for an answer.
        assertNull(shadowOf(main).peekNextStartedActivity());
        AppTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the location source settings, and navigation stays off.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(GotoMainService.isNavigating());

        // Second case: a fresh navigation, after clearing the statics of the first half.
        AppTestSupport.reset();
        AppTestSupport.Navigation navigation = AppTestSupport.startNavigation("Loire", ORLY, CDG, TOUSSUS);
        Intent started = navigation.screen.get().getIntent();
        // The route id travels as a String extra, and the screen and the service get the same
        // value.
        assertEquals(String.valueOf(navigation.main.getRoute().getRouteId()), started.getStringExtra(GotoMainService.ROUTE_ID));
        assertEquals(3, navigation.pager().getAdapter().getCount());
        // One page per point, and the pager opens on index 1, the leg towards the route's second
        // point.
        assertEquals(1, navigation.pager().getCurrentItem());
        assertEquals(navigation.service.getIntent().getStringExtra(GotoMainService.ROUTE_ID),
                started.getStringExtra(GotoMainService.ROUTE_ID));
        assertTrue(GotoMainService.isNavigating());
        // Page 1 heads to CDG, so its neighbours are the first and third points.
        assertEquals(ORLY.getPointName(), navigation.text(1, R.id.prevPoint));
        assertEquals(TOUSSUS.getPointName(), navigation.text(1, R.id.nextPoint));
    }

    @Test
    public void aFixReachesTheShownPageAndTheStatusFollowsItsAge() {
        AppTestSupport.Navigation navigation = AppTestSupport.startNavigation("Loire", ORLY, CDG, TOUSSUS);
        // Before any location arrives, the name switcher shows the waiting status instead of the
        // point name.
        assertEquals("WAITING FOR SIGNAL", shownName(navigation, 1));
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals("To " + CDG.getPointName(), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Leave", notification.actions[0].title.toString());
        // The ongoing flag keeps the notification from being swiped away while navigation runs.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        Location at = fix(ORLY.getLat(), ORLY.getLng(), 50f, 10f, 1000);
        assertPageShows(navigation, 1, at, CDG);
        // Nine seconds with no new location turn the status to weak signal. The chronometer
        // started with the navigation, so its base is at least that far in the past.
        idleFor(9000);
        assertEquals("WEAK GPS SIGNAL", shownName(navigation, 1));
        Chronometer chronoNav = (Chronometer) navigation.page(1).findViewById(R.id.chronoNav);
        assertTrue(chronoNav.getBase() > 0 && chronoNav.getBase() <= SystemClock.elapsedRealtime() - 9000);
    }

    @Test
    public void movingToAnotherPagePointsTheServiceAndTheNotificationAtIt() {
        AppTestSupport.Navigation navigation = AppTestSupport.startNavigation("Loire", ORLY, CDG, TOUSSUS);
        // Paging to index 2 retargets the navigation to TOUSSUS, and the notification text
        // follows.
        navigation.pager().setCurrentItem(2);
        idle();
        assertEquals("To " + TOUSSUS.getPointName(),
                shadowOf(notifications()).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        Location at = fix(CDG.getLat(), CDG.getLng(), 60f, 200f, 500);
        assertPageShows(navigation, 2, at, TOUSSUS);
    }

    @Test
    public void leaveActionAndBackStopTheServiceWhichCancelsItsNotificationAndGps() throws Exception {
        AppTestSupport.Navigation navigation = AppTestSupport.startNavigation("Loire", ORLY, CDG, TOUSSUS);
        Notification notification = shadowOf(notifications()).getNotification(0);
        // The intent saved in the Leave action's PendingIntent is started directly as a service.
        // It must stop GotoMainService and finish the screen.
        Intent leave = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildService(LeaveNavigationService.class, leave).create().startCommand(0, 1);
        idle();
        assertTrue(shadowOf(navigation.service.get()).isStoppedBySelf());
        assertTrue(navigation.screen.get().isFinishing());
        // Destroying the service by hand runs its cleanup. The checks below expect no
        // notification, no location listener and no navigating flag afterwards.
        navigation.service.destroy();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        assertFalse(GotoMainService.isNavigating());

        AppTestSupport.reset();
        AppTestSupport.Navigation again = AppTestSupport.startNavigation("Seine", ORLY, CDG);
        // Back on the screen has the same effect as Leave: the screen finishes and the service
        // stops.
        again.screen.get().onBackPressed();
        assertTrue(again.screen.get().isFinishing());
        assertTrue(shadowOf(again.service.get()).isStoppedBySelf());
    }

    @Test
    public void aRotationKeepsTheNavigationGoing() {
        AppTestSupport.Navigation navigation = AppTestSupport.startNavigation("Loire", ORLY, CDG, TOUSSUS);
        // Recreating the screen stands for a rotation: the service must keep running, and the new
        // screen must still receive locations.
        navigation.screen.recreate();
        idle();
        assertFalse(shadowOf(navigation.service.get()).isStoppedBySelf());
        assertFalse(navigation.screen.get().isFinishing());
        Location at = fix(ORLY.getLat(), ORLY.getLng(), 50f, 10f, 1000);
        assertPageShows(navigation, 1, at, CDG);
    }
}
