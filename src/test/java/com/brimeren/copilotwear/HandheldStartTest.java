/*
 * Checks the handheld launcher's first and later starts. The first launch's import runs on a
 * paused background executor, so the test can see the import dialog and welcome texts before the
 * work runs. It then runs the work and reads an airport back from the database. A second launch on
 * the same database must queue no import, and its welcome button must open the drawer.
 */
package com.brimeren.copilotwear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.GravityCompat;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

/** The handheld part starts at its launcher activity; the first launch imports the base. */
@RunWith(RobolectricTestRunner.class)
public class HandheldStartTest {

    @Before
    public void setUp() {
        // Clears statics that outlive a test in the shared class loader, so no service, broadcast
        // manager or listener from another test leaks in.
        AppTestSupport.reset();
    }

    @Test
    public void firstLaunchImportsTheBaseBehindTheDialogAndALaterLaunchImportsNothing() {
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work goes to this executor and waits there until runAll, so the dialog is
        // still up for the checks below.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<MainNavigationDrawer> first =
                Robolectric.buildActivity(MainNavigationDrawer.class).setup();
        Dialog importDialog = ShadowDialog.getLatestDialog();
        assertTrue(importDialog.isShowing());
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.firstTimeText).getVisibility());
        assertEquals(View.GONE, first.get().findViewById(R.id.get2navigations).getVisibility());

        background.runAll();
        // The import's completion reaches the main looper, and idling it lets the dialog close.
        AppTestSupport.idle();
        assertFalse(importDialog.isShowing());
        List<Airport> airports = new DataSQL(first.get()).getAirports("FR", "LFPG");
        assertEquals(1, airports.size());
        assertEquals("Paris Charles de Gaulle", airports.get(0).getName());
        first.pause().stop().destroy();

        ActivityController<MainNavigationDrawer> later =
                Robolectric.buildActivity(MainNavigationDrawer.class).setup();
        // The second launch finds the base already imported and starts no task.
        assertFalse(background.hasQueuedTasks());
        assertEquals(View.INVISIBLE, later.get().findViewById(R.id.firstTimeText).getVisibility());
        DrawerLayout drawer = (DrawerLayout) later.get().findViewById(R.id.drawer_layout);
        later.get().findViewById(R.id.get2navigations).performClick();
        // The drawer slides open over many frames, and settle runs them so isDrawerOpen sees the
        // end state.
        AppTestSupport.settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }
}
