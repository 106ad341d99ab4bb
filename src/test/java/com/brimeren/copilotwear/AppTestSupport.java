package com.brimeren.copilotwear;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** Starts the app as a user would, and resets what outlives one test in the shared class loader. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    /** The statics of the app and of the data layer stand-in, and no network for the map tiles. */
    static void reset() {
        ReflectionHelpers.setStaticField(Routes.class, "routes", null);
        ReflectionHelpers.setStaticField(GotoMainService.class, "sInstance", null);
        ReflectionHelpers.setStaticField(GotoMainService.class, "isNavigating", false);
        ReflectionHelpers.setStaticField(WearableBridge.class, "status", 0);
        ReflectionHelpers.setStaticField(MainWearService.class, "sInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((List<?>) ReflectionHelpers.getField(Wearable.MessageApi, "listeners")).clear();
        ((List<?>) ReflectionHelpers.getStaticField(
                com.google.android.gms.wearable.WearableListenerService.class, "RUNNING")).clear();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Launches the launcher activity and runs the first launch's import to its end. */
    static ActivityController<MainNavigationDrawer> launch() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<MainNavigationDrawer> controller =
                Robolectric.buildActivity(MainNavigationDrawer.class).setup();
        background.runAll();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run, for animations and delayed work. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the frames of the drawer's slide, which Robolectric does not draw. */
    static void settle(DrawerLayout drawer) {
        for (int frame = 0; frame < 60; frame++) {
            idleFor(16);
            drawer.computeScroll();
        }
    }

    static SQLiteDatabase database() {
        return new DataSQL(RuntimeEnvironment.getApplication()).getReadableDatabase();
    }

    /** Stores a route and its points as the app does, before a launch. Returns its id. */
    static long storeRoute(String name, Point... points) {
        DataSQL sql = new DataSQL(RuntimeEnvironment.getApplication());
        long routeId = sql.insertRoute(new Routes.Route(name));
        for (Point p : points) {
            sql.insertPoint(routeId, p);
        }
        return routeId;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void clickDialogButton(int which) {
        ((android.support.v7.app.AlertDialog) latestDialog()).getButton(which).performClick();
        idle();
    }

    /** The rows that a list shows, laid out as on screen. */
    static ListView laidOut(ListView list) {
        shadowOf(list).populateItems();
        return list;
    }

    static ListView drawerList(Activity activity) {
        return laidOut((ListView) activity.findViewById(R.id.left_menu));
    }

    static int drawerRow(Activity activity, String routeName) {
        ListView list = drawerList(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.text1);
            if (title != null && routeName.equals(title.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** A click on a route's row in the drawer: the editor opens on it. */
    static void openRoute(Activity activity, String routeName) {
        ListView list = drawerList(activity);
        int row = drawerRow(activity, routeName);
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        idle();
    }

    static final Point CDG = new Point("Paris Charles de Gaulle (LFPG)", Point.AIRPORT, 2.5479, 49.0097);
    static final Point TOUSSUS = new Point("Toussus-le-Noble (LFPN)", Point.AIRPORT, 2.1061, 48.7519);
    static final Point ORLY = new Point("Paris Orly (LFPO)", Point.AIRPORT, 2.3794, 48.7233);
    static final Point MELUN = new Point("MELUN (MEL 109.80)", Point.NAVAID, 2.8133, 48.4552);
    static final Point LAKE = new Point("Lake", Point.GEO, 2.9, 48.2);
    static final Point NICE = new Point("Nice Cote d'Azur (LFMN)", Point.AIRPORT, 7.2159, 43.6584);

    /** A navigation started from the route editor's play button, on the screen and the service it starts. */
    static final class Navigation {
        MainNavigationDrawer main;
        ActivityController<GotoMainNavigation> screen;
        ServiceController<GotoMainService> service;

        ViewPager pager() {
            return (ViewPager) screen.get().findViewById(R.id.viewpager);
        }

        View page(int position) {
            return ((GotoSliderPager) pager().getAdapter()).getItem(position).getView();
        }

        String text(int position, int viewId) {
            return ((TextView) page(position).findViewById(viewId)).getText().toString();
        }
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Launches, opens the stored route, taps play with the GPS on, and lets the system start the service. */
    static Navigation startNavigation(String routeName, Point... points) {
        storeRoute(routeName, points);
        Navigation navigation = new Navigation();
        navigation.main = launch().get();
        openRoute(navigation.main, routeName);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        navigation.main.findViewById(R.id.playfab).performClick();
        navigation.screen = Robolectric.buildActivity(GotoMainNavigation.class,
                shadowOf(navigation.main).getNextStartedActivity()).setup();
        navigation.service = Robolectric.buildService(GotoMainService.class,
                shadowOf(navigation.screen.get()).getNextStartedService()).create().startCommand(0, 1);
        idle();
        return navigation;
    }

    /** Feeds one GPS fix to the location manager. */
    static Location fix(double lat, double lng, float speed, float bearing, double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setAltitude(altitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        idle();
        return location;
    }
}
