/*
 * Builds and shows the dialog in which the user looks up an airport or a navaid, then turns the
 * chosen one into a Point appended to the current route. The constructor inflates the layout for
 * the search type, hands it to an AutoCompleteFromBase and registers itself as that helper's
 * selection target. The helper then calls onUserAirportSelection or onUserNavaidsSelection, which
 * add the point, refresh the list and close the dialog.
 */
package com.brimeren.copilotwear;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

public class FragmentAddPointFromDatabase {
    private static final String TAG = "AddPointFromAirport";
    /**
     * Static, so it holds the most recently built dialog, and the selection callbacks dismiss that
     * one.
     */
    private static AlertDialog popupDia;
    private Context context;
    /**
     * Any searchType other than AIRPORT_SEARCH is treated as a navaid search, here and in
     * AutoCompleteFromBase.
     */
    public static int AIRPORT_SEARCH = 0;
    public static int NAVAID_SEARCH = 1;
    private ArrayAdapter listPointsAdapter;

    public FragmentAddPointFromDatabase(Context context, ArrayAdapter listPointsAdapter, int searchType) {
        this.context = context;
        this.listPointsAdapter = listPointsAdapter;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogview = inflater.inflate(searchType == AIRPORT_SEARCH ? R.layout.add_point_airport : R.layout.add_point_navaid, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppThemeAlertDialog );
        AutoCompleteFromBase auto = new AutoCompleteFromBase(context, dialogview, searchType);
        auto.setOnUserSelection(this);
        builder.setView(dialogview);
        builder.setTitle(context.getString(searchType == AIRPORT_SEARCH ? R.string.title_search_airport : R.string.title_search_radionav));
        builder.setNeutralButton(context.getString(R.string.cancel), null);
        popupDia = builder.create();
        popupDia.setCancelable(true);
        popupDia.show();
    }

    public void onUserAirportSelection(Airport airport) {
        // Label is name (oaci), stored with the airport's longitude and latitude.
        Point airportPoint = new Point(airport.getName() + " (" + airport.getOaci() + ")", Point.AIRPORT, airport.getLongitude(), airport.getLatitude());
        // context must be the MainNavigationDrawer activity; any other Context makes this cast
        // throw ClassCastException.
        Routes.Route route = ((MainNavigationDrawer)context).getRoute();
        Toast.makeText(context, "Point ajouté", Toast.LENGTH_SHORT).show();
        route.addPoint(context, airportPoint);
        // The list adapter is refreshed after the point is added so the new entry shows.
        listPointsAdapter.notifyDataSetChanged();
        popupDia.dismiss();
    }

    public void onUserNavaidsSelection(Navaid n) {
        // Label is name (code frequency); the navaid type is left out, unlike in the suggestion
        // list.
        Point navaidPoint = new Point(n.getName() + " ("+ n.getNamecode()+" "+n.getFrequency()+ ")", Point.NAVAID, n.getLongitude(), n.getLatitude());
        Routes.Route route = ((MainNavigationDrawer)context).getRoute();
        Toast.makeText(context, "Point ajouté", Toast.LENGTH_SHORT).show();
        route.addPoint(context, navaidPoint);
        listPointsAdapter.notifyDataSetChanged();
        popupDia.dismiss();
    }

}
