/*
 * Shows one route for editing: its point list, a map preview, the total distance, and buttons that
 * add points or start navigation. onCreate takes the route from the host activity; when there is
 * none it restarts MainNavigationDrawer, and onCreateView then returns the bare layout with no
 * views wired. The list adapter is built over the route's point list, and its data-set observer
 * calls refreshRouteData, which keeps the play button, map and distance in step with the points. A
 * full-screen toggle animates the map frame between its normal height, saved in initHeight, and
 * the full layout height. The add button opens a bottom sheet that starts a navaid or airport
 * search, or opens the map picker.
 */
package com.brimeren.copilotwear;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.brimeren.layoutHelper.FixedAspectRatioFrameLayout;
import com.brimeren.layoutHelper.MaouiMapViewer;

import java.util.List;

public class FragmentRouteEdit extends Fragment{
    private ListView listPoints;
    private MaouiMapViewer map;
    private Button openFs;
    private FloatingActionButton closeFs;
    private FloatingActionButton fabPlay;
    private AddFloatingActionButton fabAddPoint;
    private TextView distance;
    private FixedAspectRatioFrameLayout mapLayout;
    /**
     * Stays null when the activity has no route; every view field below is only assigned when it
     * is non-null.
     */
    private Routes.Route r;
    private ArrayPointAdapter adapter;
    /**
     * Written by the open-full-screen handler and read back by the close animation, so closing
     * always returns the frame to the height it had before the last open.
     */
    private int initHeight;
	public static final String TAG="RouteEdit";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        r = ((MainNavigationDrawer)getActivity()).getRoute();
        // With no route, the activity is restarted with CLEAR_TOP so that an existing
        // MainNavigationDrawer instance is brought forward instead of a new one being stacked on
        // top.
        if (r==null) {
            Intent i = new Intent(getActivity(), MainNavigationDrawer.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.edit_route, container, false);
        // Without a route, none of the view fields are assigned, so refreshRouteData and the
        // listeners must not run in that case.
        if (r!=null){
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(r.getRouteName());
            listPoints=(ListView) view.findViewById(R.id.list_points);
            // When the list is empty, the emptyRouteView is shown in its place.
            listPoints.setEmptyView(view.findViewById(R.id.emptyRouteView));
            adapter=new ArrayPointAdapter(getActivity().getApplicationContext(),
                    R.layout.listitem,
                    r.getPoints());
            listPoints.setAdapter(adapter);
            map = (MaouiMapViewer) view.findViewById(R.id.map);
            map.setRoute(r);
            openFs = (Button) view.findViewById(R.id.fullscreenButton);
            closeFs = (FloatingActionButton) view.findViewById(R.id.closeFs);
            openFs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // fabAddPoint is hidden here at once but shown again only at the end of the
                    // closing animation, while the other controls come back when closing starts.
                    openFs.setVisibility(View.INVISIBLE);
                    fabPlay.setVisibility(View.INVISIBLE);
                    fabAddPoint.setVisibility(View.INVISIBLE);
                    listPoints.setVisibility(View.INVISIBLE);
                    closeFs.setVisibility(View.VISIBLE);
                    mapLayout = (FixedAspectRatioFrameLayout) view.findViewById(R.id.frameHeaderMap);
                    // With the fixed ratio disabled, the frame accepts the explicit heights the
                    // animation writes into its layout params.
                    mapLayout.setIsFixedRatioEnabled(false);
                    final RelativeLayout FullLayout = (RelativeLayout) view.findViewById(R.id.editRouteLayout);
                    // This must be read before the animation starts, while the frame still has its
                    // normal height.
                    initHeight = mapLayout.getHeight();
                    Animation a = new Animation() {

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            super.applyTransformation(interpolatedTime, t);
                            int newHeight;
                            // The height moves linearly from initHeight toward the layout's
                            // height: with initHeight 400 and a layout of 1200, interpolatedTime
                            // 0.5 gives 400 + 800 × 0.5 = 800. At 1 the exact layout height is
                            // used, so truncation leaves no gap.
                            if (interpolatedTime < 1) {
                                newHeight = (int)(initHeight + (FullLayout.getHeight() - initHeight)*interpolatedTime);
                            } else {
                                newHeight = FullLayout.getHeight();
                            }
                            mapLayout.getLayoutParams().height = newHeight;
                            mapLayout.requestLayout();
                        }
                    };
                    // The duration is one millisecond per density-independent pixel of travel: a
                    // 800-pixel difference at density 2 lasts 400 ms.
                    a.setDuration((int)((FullLayout.getMeasuredHeight()-initHeight) /mapLayout.getContext().getResources().getDisplayMetrics().density));
                    mapLayout.startAnimation(a);
                }
            });
             closeFs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFs.setVisibility(View.VISIBLE);
                    fabPlay.setVisibility(View.VISIBLE);
                    listPoints.setVisibility(View.VISIBLE);
                    closeFs.setVisibility(View.INVISIBLE);
                    mapLayout = (FixedAspectRatioFrameLayout) view.findViewById(R.id.frameHeaderMap);
                    mapLayout.setIsFixedRatioEnabled(false);
                    final RelativeLayout fullLayout = (RelativeLayout) view.findViewById(R.id.editRouteLayout);
                    Animation a = new Animation() {

                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            super.applyTransformation(interpolatedTime, t);
                            int newHeight;
                            if (interpolatedTime < 1) {
                                // Mirror of the opening animation, using 1 - interpolatedTime:
                                // with initHeight 400 and a layout of 1200, interpolatedTime 0.25
                                // gives 400 + 800 × 0.75 = 1000.
                                newHeight = (int)(initHeight + (fullLayout.getHeight() - initHeight)*(1- interpolatedTime));
                            } else {
                                // The final frame restores the saved height exactly, and only then
                                // brings back the add button and passes null to the map's
                                // setCenter.
                                newHeight = initHeight;
                                fabAddPoint.setVisibility(View.VISIBLE);
                                map.setCenter(null);
                            }
                            mapLayout.getLayoutParams().height = newHeight;
                            mapLayout.requestLayout();
                        }
                    };
                    a.setDuration((int)((fullLayout.getMeasuredHeight()-initHeight) /mapLayout.getContext().getResources().getDisplayMetrics().density));
                    mapLayout.startAnimation(a);
                }
            });
            distance = (TextView) view.findViewById(R.id.distance);
            // Any notifyDataSetChanged on this adapter, including the one after a long-press
            // delete, updates the play button, map and distance.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    refreshRouteData();
                }
            });
            // Built once for each created view and reused on every press of the add button.
            final BottomSheet.Builder bs = new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog)
                    .title(getString(R.string.addPoint))
                    .sheet(R.menu.addpointmenu)
                    .listener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // The back stack entry only matters for the map case, the only one
                            // that commits this transaction, so back from the map picker returns
                            // here. The two search cases hand the activity and this adapter to
                            // FragmentAddPointFromDatabase and leave the transaction unused; any
                            // other id does nothing.
                            transaction.addToBackStack(null);
                            switch (which) {
                                case R.id.bynavaid:
                                    new FragmentAddPointFromDatabase(getActivity(), adapter, FragmentAddPointFromDatabase.NAVAID_SEARCH);
                                    break;
                                case R.id.byairport:
                                    new FragmentAddPointFromDatabase(getActivity(), adapter, FragmentAddPointFromDatabase.AIRPORT_SEARCH);
                                    break;
                                case R.id.bygeo:
                                    FragmentAddPointFromMap fragmentAddPointFromMap = new FragmentAddPointFromMap();
                                    transaction.replace(R.id.right_view, fragmentAddPointFromMap).commit();
                                    break;
                            }
                        }
                    });
            fabAddPoint = (AddFloatingActionButton) view.findViewById(R.id.addpointfab);
            fabAddPoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bs.show();
                }
            });
            fabPlay = (FloatingActionButton) view.findViewById(R.id.playfab);
            fabPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE );
                    // Navigation starts only when the GPS provider is on; otherwise a dialog
                    // offers to open the system location settings.
                    if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                        Intent nav =  new Intent(getActivity().getApplicationContext(),GotoMainNavigation.class);
                        // The route id goes in as a string extra, and the navigating flag is set
                        // before the activity starts.
                        nav.putExtra("com.brimeren.pilot.ROUTEID", String.valueOf(r.getRouteId()));
                        GotoMainService.setIsNavigating(true);
                        startActivity(nav);
                    } else {
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppThemeAlertDialog);

                        // Not cancelable, so the dialog closes only through its two buttons.
                        alertDialogBuilder.setMessage(getString(R.string.error_gps_disabled))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.activate_gps),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent callGPSSettingIntent = new Intent(
                                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        getActivity().startActivity(callGPSSettingIntent);
                                    }
                                });
                        alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                        AlertDialog alert = alertDialogBuilder.create();
                        alert.show();
                    }

                }
            });
            // Runs last because it uses map, fabPlay and distance, which are all assigned above.
            refreshRouteData();
        }
        return view;
    }

    /**
     * Shows the map, play button and distance only while the route has points, redrawing the map
     * and distance text each time. Otherwise it hides all three, leaving the list's empty view in
     * sight.
     */
    private void refreshRouteData(){
        // Enabled state comes from isNavigable and is separate from visibility, so a route with
        // points that is not navigable shows a disabled play button.
        fabPlay.setEnabled(r.isNavigable());
        if (r.getPoints().size() > 0) {
            map.setVisibility(View.VISIBLE);
            fabPlay.setVisibility(View.VISIBLE);
            distance.setVisibility(View.VISIBLE);
            map.refreshRouteData(getActivity());
            distance.setText(r.getStringDistance());
        } else {
            map.setVisibility(View.INVISIBLE);
            fabPlay.setVisibility(View.INVISIBLE);
            distance.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds each point to a row with a type icon and its name. A tap centers the map on the point;
     * a long press asks before deleting it from the route.
     */
    class ArrayPointAdapter extends ArrayAdapter<Point> {
        ArrayPointAdapter(Context context, int stringitem, List<Point> points) {
            super(context, stringitem, points);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Point p = getItem(position);
            // A new row is inflated on every call, so each row's click listeners are bound to the
            // point at this position.
            View rowView = inflater.inflate(R.layout.pointlistitem, parent, false);
            final TextView titleView = (TextView) rowView.findViewById(R.id.pointName);
            ImageView iconView = (ImageView) rowView.findViewById(R.id.pointIcon);
            // A map point shows the place icon, an airport the plane and a navaid the antenna. Any
            // other type keeps the layout's default icon.
            switch (p.getPointType()){
                case Point.GEO:
                    iconView.setImageResource(R.drawable.ic_action_place_white);
                    break;
                case Point.AIRPORT:
                    iconView.setImageResource(R.drawable.ic_action_plane_white);
                    break;
                case Point.NAVAID:
                    iconView.setImageResource(R.drawable.ic_action_settings_input_antenna_white);
                    break;
            }
            titleView.setText(p.getPointName());
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.setCenter(p);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.tip_delete_with_long_press), Toast.LENGTH_SHORT).show();
                }
            });
            rowView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The route is read from the activity again at delete time instead of
                            // using the fragment's field.
                            Routes.Route r = ((MainNavigationDrawer)getActivity()).getRoute();
                            r.deletePoint(getContext(), p);
                            // This notifies the observer registered in onCreateView, so the map
                            // and distance redraw, and deleting the last point switches the screen
                            // to its empty state.
                            notifyDataSetChanged();
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppThemeAlertDialog);
                    builder.setMessage(getString(R.string.delete_point)+ " " + titleView.getText() + "?")
                        .setPositiveButton(getString(R.string.delete), dialogClickListener)
                        .setNegativeButton(getString(R.string.cancel), null).show();
                    // Returning true consumes the long press, so the row's click handler does not
                    // also run when the finger lifts.
                    return true;
                }
            });
            return rowView;
        }
    }
}
