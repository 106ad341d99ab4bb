package com.brimeren.copilotwear;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import com.google.android.gms.wearable.Wearable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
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
}
