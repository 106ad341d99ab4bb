/*
 * Lets the user pick a new route point by panning a map and reading its center, then naming the
 * point in a dialog. onCreateView builds the map with a standard base layer plus a second,
 * transparent-loading tile overlay. The map is centered on the route's last point, or shown zoomed
 * out when the route is empty. Touches refresh the coordinate labels, Validate stores a GEO point
 * in the field p and opens askPointName, whose add button names that point and appends it to the
 * host activity's route. The add button and both cancel buttons replace right_view with a fresh
 * FragmentRouteEdit.
 */
package com.brimeren.copilotwear;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;

public class FragmentAddPointFromMap extends Fragment {
    private MapView map;
    /**
     * Set by the Validate handler just before askPointName runs, then read by the dialog's add
     * handler; it holds whatever the map center was at the moment of that tap.
     */
    private Point p;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.add_point_map, container, false);
        map = (MapView)view.findViewById(R.id.map);

        map.setTileSource(TileSourceFactory.MAPNIK);
        IMapController mapController = map.getController();
        // The host must be a MainNavigationDrawer with a non-null route, since r.getPoints() is
        // read below without a check.
        Routes.Route r = ((MainNavigationDrawer)getActivity()).getRoute();

        MapTileProviderBasic tileProvider = new MapTileProviderBasic(getActivity().getApplicationContext());
        // Tiles for this overlay are requested only between zoom 3 and 18, as 256-pixel PNG
        // images.
        ITileSource tileSource = new XYTileSource("OACI", null, 3, 18, 256, ".png",
            new String[]{ "http://carte.f-aero.fr/oaci/" });
        tileProvider.setTileSource(tileSource);

        TilesOverlay tilesOverlay = new TilesOverlay(tileProvider, getActivity().getBaseContext());
        // A transparent loading color lets the base layer show through while overlay tiles are
        // still loading.
        tilesOverlay.setLoadingBackgroundColor(android.graphics.Color.TRANSPARENT);
        map.getOverlays().add(tilesOverlay);
        map.setMultiTouchControls(true);
        // A route with points opens at zoom 10 on its last point, so a new point is usually picked
        // near the previous one; an empty route opens at zoom 2.
        if (r.getPoints().size() > 0) {
            mapController.setCenter(r.getPoints().get(r.getPoints().size() - 1).getGeoPoint());
            mapController.setZoom(10);
        } else {
            mapController.setZoom(2);
        }
        map.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                // The labels are looked up on every touch event, so they track the center as the
                // map is dragged.
                TextView lon = (TextView) view.findViewById(R.id.longitude);
                TextView lat = (TextView) view.findViewById(R.id.latitude);
                lon.setText("Lon :" + map.getMapCenter().getLongitude());
                lat.setText("Lat :" + map.getMapCenter().getLatitude());

                // Returning false leaves the event to the MapView, so panning and pinch zoom still
                // work.
                return false;
            }
        });
        Button validateBtn = (Button) view.findViewById(R.id.validate);
        validateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Longitude is passed before latitude. GEO is the type that the route list draws
                // with the place icon.
                p = new Point(map.getMapCenter().getLongitude(), map.getMapCenter().getLatitude());
                p.setPointType(Point.GEO);
                // The point is complete except for its name; nothing is added to the route until
                // the dialog's add button is pressed.
                askPointName(getActivity());
            }
        });
        Button cancelBtn = (Button) view.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without adding anything and with no back stack entry, returning straight
                // to the route editor.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                FragmentRouteEdit fragmentRouteEdit = new FragmentRouteEdit();
                transaction.replace(R.id.right_view, fragmentRouteEdit).commit();
            }
        });
        return view;
    }

    /**
     * Builds and shows the naming dialog for the point already stored in p. The add button sets
     * the name, adds the point to the activity's route and returns to the route editor; the cancel
     * button only returns.
     */
    public void askPointName(final Context context){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppThemeAlertDialog);
        final View dialogview = inflater.inflate(R.layout.simple_title_dialog, null);
        builder.setView(dialogview);
        builder.setTitle(context.getString(R.string.pointName));
        builder.setPositiveButton(context.getString(R.string.add), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,int which) {
                EditText e = (EditText) dialogview.findViewById(R.id.editText);
                // The text is used as typed, so an empty name is accepted.
                p.setPointName(e.getText().toString());
                final Routes.Route r = ((MainNavigationDrawer) context).getRoute();
                Toast.makeText(context, context.getString(R.string.point_added), Toast.LENGTH_SHORT).show();
                // The context is passed through to the route, which adds the point itself; the
                // toast is shown before this call.
                r.addPoint(context, p);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                FragmentRouteEdit fragmentRouteEdit = new FragmentRouteEdit();
                transaction.replace(R.id.right_view, fragmentRouteEdit).commit();
            }

        }).setNeutralButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,int which) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                FragmentRouteEdit fragmentRouteEdit = new FragmentRouteEdit();
                transaction.replace(R.id.right_view, fragmentRouteEdit).commit();
            }

        });
        AlertDialog popupDia = builder.create();
        // Cancelable means the back key closes the dialog without running either button handler,
        // leaving the user on the map screen with p still set.
        popupDia.setCancelable(true);
        popupDia.show();
    }
}
