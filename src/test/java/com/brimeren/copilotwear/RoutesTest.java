/*
 * Tests the route editor reached from the launcher activity: creating, listing, opening and
 * deleting routes, adding points from airport and navaid searches or from the map centre, and
 * deleting points. Each test stores its routes through AppTestSupport before launching. It then
 * drives the UI through Robolectric shadows, such as dialogs, the bottom-sheet grid and the
 * suggestion popup, and idles the main looper after each action so posted work has run. Results
 * are checked both on screen and in the route and point tables, using raw SQL counts.
 */
package com.brimeren.copilotwear;

import static com.brimeren.copilotwear.AppTestSupport.LAKE;
import static com.brimeren.copilotwear.AppTestSupport.MELUN;
import static com.brimeren.copilotwear.AppTestSupport.NICE;
import static com.brimeren.copilotwear.AppTestSupport.ORLY;
import static com.brimeren.copilotwear.AppTestSupport.clickDialogButton;
import static com.brimeren.copilotwear.AppTestSupport.drawerList;
import static com.brimeren.copilotwear.AppTestSupport.drawerRow;
import static com.brimeren.copilotwear.AppTestSupport.idle;
import static com.brimeren.copilotwear.AppTestSupport.latestDialog;
import static com.brimeren.copilotwear.AppTestSupport.laidOut;
import static com.brimeren.copilotwear.AppTestSupport.openRoute;
import static com.brimeren.copilotwear.AppTestSupport.storeRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimeren.layoutHelper.AutoCompleteTextCustom;
import com.brimeren.layoutHelper.MaouiMapViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Routes and their points, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    /**
     * Set by launch() in each test and null before it, so helpers that read it need a launch
     * first.
     */
    private MainNavigationDrawer activity;

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    private void launch() {
        activity = AppTestSupport.launch().get();
    }

    /**
     * The fragment in right_view tells which pane is up: welcome, route editor or map picker.
     */
    private Fragment shownPane() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.right_view);
    }

    private ListView pointList() {
        // Laid out again on each call, so rows added or removed since the last call are seen.
        return laidOut((ListView) activity.findViewById(R.id.list_points));
    }

    private List<String> pointNames() {
        List<String> names = new ArrayList<>();
        ListView list = pointList();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.pointName)).getText().toString());
        }
        return names;
    }

    private int count(String sql, String... args) {
        // Expects one row whose first column is an integer, such as SELECT COUNT(*). With no row,
        // moveToFirst fails and getInt throws. The cursor is closed so repeated counts do not pile
        // up.
        Cursor c = AppTestSupport.database().rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** Types a name in the open name dialog and confirms it. */
    private static void enterName(String name) {
        ((EditText) latestDialog().findViewById(R.id.editText)).setText(name);
        // clickDialogButton idles after the click, so whatever the confirmation posts has run
        // before the caller checks it.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private void createRoute(View button, String name) {
        button.performClick();
        idle();
        // The button opens the name dialog, and confirming it creates the route and opens it in
        // the editor.
        enterName(name);
    }

    /** Chooses a row of the editor's bottom sheet. */
    private void addPointBy(int menuItemId) {
        activity.findViewById(R.id.addpointfab).performClick();
        idle();
        // The add-point menu appears as a grid of MenuItems, which are matched by item id rather
        // than by position.
        GridView grid = (GridView) latestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((android.view.MenuItem) adapter.getItem(i)).getItemId() == menuItemId) {
                // The row view comes from the adapter, so the click does not depend on the grid
                // having been laid out.
                grid.performItemClick(adapter.getView(i, null, grid), i, adapter.getItemId(i));
            }
        }
        idle();
    }

    private static void chooseCountry(Spinner spinner, String code) {
        // The spinner lists country display names, so the ISO code is turned into its name in the
        // default locale. A name not in the list gives -1 from indexOf.
        spinner.setSelection(indexOf(spinner, new Locale("", code).getDisplayCountry()));
        idle();
    }

    /**
     * Compares with equals in adapter order and returns the first match, or -1 if there is none.
     */
    private static int indexOf(AdapterView<?> view, Object item) {
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (item.equals(view.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the editor on a stored route and its search dialog of that kind, with France chosen. */
    private Dialog openSearchInFrance(int menuItemId) {
        // The route gets a point first, so the picked point becomes its second and the editor has
        // a leg to measure.
        storeRoute("Loire", ORLY);
        launch();
        openRoute(activity, "Loire");
        addPointBy(menuItemId);
        Dialog search = latestDialog();
        chooseCountry((Spinner) search.findViewById(R.id.spinner), "FR");
        return search;
    }

    /** Types in the search field and returns the suggestions that it then shows. */
    private static List<String> search(AutoCompleteTextCustom field, String text) {
        // In AutoCompleteTextCustom, typing only shows the drop-down, so the rows are read from
        // the adapter after idling, once the typed text has been searched.
        field.setText(text);
        idle();
        return rows(field);
    }

    private static List<String> rows(AutoCompleteTextCustom field) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            rows.add((String) field.getAdapter().getItem(i));
        }
        return rows;
    }

    /** Taps a row of the suggestions' drop-down. */
    private static void pick(AutoCompleteTextCustom field, String row) {
        // The latest popup window is the suggestions' drop-down. Its position is also passed as
        // the id.
        ListView dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        int position = indexOf(dropDown, row);
        // The click reaches AutoCompleteTextCustom's item listener, which hands the adapter's
        // String to the app.
        dropDown.performItemClick(dropDown.getAdapter().getView(position, null, dropDown), position, position);
        idle();
    }

    @Test
    public void createRouteFromWelcomeAndFromTheDrawer() {
        launch();
        createRoute(activity.findViewById(R.id.createNavigation), "Brittany");
        assertTrue(shownPane() instanceof FragmentRouteEdit);
        assertEquals("Brittany", activity.getSupportActionBar().getTitle().toString());
        // Exactly one route row under the typed name shows that confirming did not store it twice.
        assertEquals(1, count("SELECT COUNT(*) FROM route WHERE routename = ?", "Brittany"));
        assertNotEquals(-1, drawerRow(activity, "Brittany"));

        ListView drawer = drawerList(activity);
        // Row 0 of the drawer is the create entry: clicking it opens the same name dialog as the
        // welcome button.
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        idle();
        enterName("Alps");
        assertEquals("Alps", activity.getSupportActionBar().getTitle().toString());
        // The drawer row of the new route carries the id of the route now open in the editor.
        assertEquals(activity.getRoute().getRouteId(), ((LeftMenu.LeftMenuItem) drawerList(activity).getAdapter()
                .getItem(drawerRow(activity, "Alps"))).getRouteId());
        assertEquals(2, count("SELECT COUNT(*) FROM route"));
    }

    @Test
    public void storedRoutesAreListedWithTheirDatesAndOpenOnTheirPoints() {
        storeRoute("Loire", ORLY, MELUN, LAKE);
        ContentValues date = new ContentValues();
        // With no where clause the date is set on every route row, so the drawer must show it in
        // the default locale's medium date format.
        date.put(DataSQL.RouteEntry.COLUMN_NAME_ROUTECREATIONDATE, "2026-03-14");
        AppTestSupport.database().update(DataSQL.RouteEntry.TABLE_NAME, date, null, null);
        launch();

        ListView drawer = drawerList(activity);
        int row = drawerRow(activity, "Loire");
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(java.sql.Date.valueOf("2026-03-14")),
                ((TextView) drawer.getChildAt(row).findViewById(R.id.creationdate)).getText().toString());
        openRoute(activity, "Loire");
        assertTrue(shownPane() instanceof FragmentRouteEdit);
        assertEquals("Loire", activity.getSupportActionBar().getTitle().toString());
        // Points come back in the order they were stored.
        assertEquals(List.of(ORLY.getPointName(), MELUN.getPointName(), LAKE.getPointName()), pointNames());
    }

    /** A long press on a route's row in the drawer: the delete dialog opens. */
    private void longPressRoute(String routeName) {
        ListView drawer = drawerList(activity);
        int row = drawerRow(activity, routeName);
        // The long-click listener is called directly with the row's view and position, and the
        // position is also passed as the id.
        drawer.getOnItemLongClickListener().onItemLongClick(drawer, drawer.getChildAt(row), row, row);
    }

    @Test
    public void longPressDeletesARouteAndItsPointsAndTheOpenOneBringsBackWelcome() {
        storeRoute("Loire", ORLY, MELUN);
        storeRoute("Riviera", NICE);
        launch();
        longPressRoute("Riviera");
        // The negative button cancels the deletion, and the route stays in the table.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count("SELECT COUNT(*) FROM route WHERE routename = ?", "Riviera"));

        longPressRoute("Riviera");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("SELECT COUNT(*) FROM route WHERE routename = ?", "Riviera"));
        assertEquals(-1, drawerRow(activity, "Riviera"));
        // No route was open, so the welcome pane is still shown after the deletion.
        assertTrue(shownPane() instanceof WelcomeFragment);

        openRoute(activity, "Loire");
        long loire = activity.getRoute().getRouteId();
        longPressRoute("Loire");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Deleting the open route also removes its point rows, drops its drawer row and brings
        // back the welcome pane.
        assertEquals(0, count("SELECT COUNT(*) FROM point WHERE routeid = ?", String.valueOf(loire)));
        assertEquals(-1, drawerRow(activity, "Loire"));
        assertTrue(shownPane() instanceof WelcomeFragment);
    }

    @Test
    public void addAirportSearchesByCodeAndByNameInTheChosenCountry() {
        Dialog search = openSearchInFrance(R.id.byairport);
        AutoCompleteTextCustom field = (AutoCompleteTextCustom) search.findViewById(R.id.autocompleteName);

        // Codes match by prefix within the chosen country, and the rows come in the order the
        // search returns them.
        assertEquals(List.of("LFPG - Paris Charles de Gaulle", "LFPO - Paris Orly", "LFPB - Paris Le Bourget",
                "LFPN - Toussus-le-Noble", "LFPT - Pontoise Cormeilles-en-Vexin"), search(field, "LFP"));
        assertTrue(field.isPopupShowing());
        // Separate words match the name regardless of case, even with other words between them.
        assertEquals(List.of("LFPG - Paris Charles de Gaulle"), search(field, "charles gaulle"));
        // A query with no match leaves the last suggestions in place, and the dialog stays open.
        assertEquals(List.of("LFPG - Paris Charles de Gaulle"), search(field, "nowhere"));
        assertTrue(search.isShowing());

        pick(field, "LFPG - Paris Charles de Gaulle");
        // Picking a row closes the dialog and appends the airport, stored as name then code in
        // brackets.
        assertFalse(search.isShowing());
        Point added = activity.getRoute().getLastPoint();
        assertEquals("Paris Charles de Gaulle (LFPG)", added.getPointName());
        assertEquals(Point.AIRPORT, added.getPointType());
        assertEquals(49.0097, added.getLat(), 1e-9);
        assertEquals(2.5479, added.getLng(), 1e-9);
        // In the point table, airports are stored with type 0, and the latitude compares equal to
        // the exact value.
        assertEquals(1, count("SELECT COUNT(*) FROM point WHERE pointname = ? AND pointtype = ? AND pointlat = ?",
                "Paris Charles de Gaulle (LFPG)", "0", "49.0097"));
        assertEquals(List.of(ORLY.getPointName(), "Paris Charles de Gaulle (LFPG)"), pointNames());
        // The route's total distance is shown in whole nautical miles and covers the new leg.
        assertEquals("18NM", ((TextView) activity.findViewById(R.id.distance)).getText().toString());
        // One map overlay per point here: two points give two overlays, and the three-point route
        // below gives three.
        assertEquals(2, ((MaouiMapViewer) activity.findViewById(R.id.map)).getOverlays().size());

        addPointBy(R.id.byairport);
        Spinner again = (Spinner) latestDialog().findViewById(R.id.spinner);
        // The search dialog reopens on the country chosen last time.
        assertEquals(new Locale("", "FR").getDisplayCountry(), again.getSelectedItem());
        AutoCompleteTextCustom againField = (AutoCompleteTextCustom) latestDialog().findViewById(R.id.autocompleteName);
        // With nothing found, the single placeholder row is shown. Changing the country searches
        // the typed text again.
        assertEquals(List.of("Please search..."), search(againField, "KJ"));
        chooseCountry(again, "US");
        assertEquals(List.of("KJFK - John F Kennedy International"), rows(againField));
    }

    @Test
    public void addNavaidSearchesByNameOrCodePrefix() {
        Dialog search = openSearchInFrance(R.id.bynavaid);
        AutoCompleteTextCustom field = (AutoCompleteTextCustom) search.findViewById(R.id.autocompleteName);
        // Name prefix and code prefix both find the navaid.
        assertEquals(List.of("RAMBOUILLET (RBT 114.70 VOR-DME)"), search(field, "RAMB"));
        assertEquals(List.of("PONTOISE (PON 111.60 VOR-DME)"), search(field, "PON"));

        pick(field, "PONTOISE (PON 111.60 VOR-DME)");
        Point added = activity.getRoute().getLastPoint();
        // The stored name drops the navaid kind that the suggestion shows, and the point table
        // records type 2.
        assertEquals("PONTOISE (PON 111.60)", added.getPointName());
        assertEquals(Point.NAVAID, added.getPointType());
        assertEquals(49.0964, added.getLat(), 1e-9);
        assertEquals(2.0339, added.getLng(), 1e-9);
        assertEquals(List.of(ORLY.getPointName(), "PONTOISE (PON 111.60)"), pointNames());
        assertEquals(1, count("SELECT COUNT(*) FROM point WHERE pointname = ? AND pointtype = ?", "PONTOISE (PON 111.60)", "2"));
    }

    @Test
    public void addMapPointTakesTheMapCentreUnderTheTypedName() {
        storeRoute("Loire", ORLY);
        launch();
        openRoute(activity, "Loire");

        addPointBy(R.id.bygeo);
        assertTrue(shownPane() instanceof FragmentAddPointFromMap);
        // Cancel on the map picker goes back to the editor without adding anything.
        activity.findViewById(R.id.cancel).performClick();
        idle();
        assertTrue(shownPane() instanceof FragmentRouteEdit);

        addPointBy(R.id.bygeo);
        activity.findViewById(R.id.validate).performClick();
        idle();
        // Validate opens the name dialog, and its neutral button leaves without adding a point.
        clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(shownPane() instanceof FragmentRouteEdit);
        assertEquals(List.of(ORLY.getPointName()), pointNames());

        addPointBy(R.id.bygeo);
        MapView map = (MapView) activity.findViewById(R.id.map);
        // The picker opens centred on the route's only point, within 0.01 degree.
        assertEquals(ORLY.getLat(), map.getMapCenter().getLatitude(), 0.01);
        assertEquals(ORLY.getLng(), map.getMapCenter().getLongitude(), 0.01);
        double lat = map.getMapCenter().getLatitude();
        double lng = map.getMapCenter().getLongitude();
        activity.findViewById(R.id.validate).performClick();
        idle();
        enterName("Lake");
        assertTrue(shownPane() instanceof FragmentRouteEdit);
        assertEquals(List.of(ORLY.getPointName(), "Lake"), pointNames());
        Point added = activity.getRoute().getLastPoint();
        assertEquals(Point.GEO, added.getPointType());
        // The new map point takes the map centre as it was when validated, and the point table
        // records type 1.
        assertEquals(lat, added.getLat(), 1e-9);
        assertEquals(lng, added.getLng(), 1e-9);
        assertEquals(1, count("SELECT COUNT(*) FROM point WHERE pointname = ? AND pointtype = ?", "Lake", "1"));
    }

    @Test
    public void editorShowsIconsMapDistanceAndPlayByTheRoutesPoints() {
        storeRoute("Empty");
        storeRoute("Single", ORLY);
        storeRoute("Loire", ORLY, MELUN, LAKE);
        storeRoute("South", ORLY, NICE);
        launch();

        openRoute(activity, "Empty");
        // Play depends on the point count: hidden with the empty view for no point, shown but
        // disabled for one, enabled for two or more.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.playfab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyRouteView).getVisibility());
        openRoute(activity, "Single");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playfab).getVisibility());
        assertFalse(activity.findViewById(R.id.playfab).isEnabled());
        openRoute(activity, "South");
        // Zoom follows the route's extent: the long South route gives 7 and the compact Loire
        // route gives 10.
        assertEquals(7, ((MaouiMapViewer) activity.findViewById(R.id.map)).getZoomLevel());

        openRoute(activity, "Loire");
        assertTrue(activity.findViewById(R.id.playfab).isEnabled());
        MaouiMapViewer map = (MaouiMapViewer) activity.findViewById(R.id.map);
        assertEquals(10, map.getZoomLevel());
        assertEquals(3, map.getOverlays().size());
        assertTrue(((TextView) activity.findViewById(R.id.distance)).getText().toString().endsWith("NM"));
        ListView list = pointList();
        // One icon per point kind, in point order: airport, navaid, map point.
        int[] icons = {R.drawable.ic_action_plane_white, R.drawable.ic_action_settings_input_antenna_white,
                R.drawable.ic_action_place_white};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.pointIcon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Clicking a point's row centres the map on it.
        list.getChildAt(1).performClick();
        assertEquals(MELUN.getLat(), map.getMapCenter().getLatitude(), 0.01);
        assertEquals(MELUN.getLng(), map.getMapCenter().getLongitude(), 0.01);

        // Full screen hides the point list and shows the close button, and closing brings both
        // back.
        activity.findViewById(R.id.fullscreenButton).performClick();
        assertEquals(View.INVISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.closeFs).getVisibility());
        activity.findViewById(R.id.closeFs).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.closeFs).getVisibility());
    }

    @Test
    public void longPressDeletesAPointAlsoOneAddedInThisSession() {
        storeRoute("Loire", ORLY, MELUN, LAKE);
        launch();
        openRoute(activity, "Loire");
        long routeId = activity.getRoute().getRouteId();
        // The total before the deletion, kept so the test can see that the total is computed again
        // afterwards.
        String before = ((TextView) activity.findViewById(R.id.distance)).getText().toString();

        // A long press opens a confirmation, and the negative button keeps all three points.
        pointList().getChildAt(1).performLongClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, pointNames().size());
        pointList().getChildAt(1).performLongClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(ORLY.getPointName(), LAKE.getPointName()), pointNames());
        assertEquals(0, count("SELECT COUNT(*) FROM point WHERE pointname = ?", MELUN.getPointName()));
        assertNotEquals(before, ((TextView) activity.findViewById(R.id.distance)).getText().toString());

        addPointBy(R.id.bygeo);
        activity.findViewById(R.id.validate).performClick();
        idle();
        enterName("Detour");
        // Index 2 is the point just added in this session. It must go from the list, from the
        // route as Routes returns it, and from the table.
        pointList().getChildAt(2).performLongClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(ORLY.getPointName(), LAKE.getPointName()), pointNames());
        List<String> stored = new ArrayList<>();
        for (Point p : Routes.getRoutes(activity).get(0).getPoints()) {
            stored.add(p.getPointName());
        }
        assertEquals(List.of(ORLY.getPointName(), LAKE.getPointName()), stored);
        assertEquals(2, count("SELECT COUNT(*) FROM point WHERE routeid = ?", String.valueOf(routeId)));
    }
}
