/*
 * Keeps a static list of routes and links it to the DataSQL store. getRoutes reloads the list from
 * the database, addRoute and deleteRoute change both the list and the database, and getRouteById
 * searches only the list. A Route owns its ordered points and inserts each one into the database
 * under its own id. addRouteDialog asks for a name, creates and stores the route, shows the edit
 * fragment and makes the new route current on the activity.
 */
package com.brimeren.copilotwear;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * classe des routes et de leurs points associés
 */

public class Routes {
	/**
	 * Shared by every caller, and replaced on each getRoutes call.
	 */
	private static List<Routes.Route> routes;
	
	public static List<Routes.Route> getRoutes(Context context) {
		DataSQL dataSQL = new DataSQL(context);
		routes = dataSQL.getAllRoutes();		
		return routes;
	}

	/**
	 * Searches only the list filled by getRoutes or addRoute, so one of them must have run first;
	 * returns null when no id matches.
	 */
	public static Routes.Route getRouteById(long routeId) {
		for (Route r: routes		     ) {
			if(r.getRouteId() == routeId){
				return r;
			}
		}
		return null;
	}
	
	/**
	 * Adds to the list before the insert, then stores the database id on the route, so later
	 * addPoint calls can use it.
	 */
	public static void addRoute(Context context, Routes.Route route){
		if (routes == null) {
			routes = new ArrayList<Routes.Route>();
		}
		routes.add(route);
		DataSQL dataSQL = new DataSQL(context);
		 route.setIdRoute(dataSQL.insertRoute(route));
	}
	
	/**
	 * A null route is ignored. Otherwise the route leaves the list and its row is deleted by its
	 * stored id.
	 */
	public static void deleteRoute(Context context, Routes.Route route){
		if(route != null){
			routes.remove(route);
			route.delete(context);			
		}
	}
	
	
	/**
	 * The context must be an AppCompatActivity and a MainNavigationDrawer, because the click
	 * handler casts it to both.
	 */
	public static void addRouteDialog(final Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppThemeAlertDialog);
		final View dialogView = layoutInflater.inflate(
				R.layout.simple_title_dialog_with_text, null);
		builder.setView(dialogView);
		builder.setTitle(context.getString(R.string.new_navigation));

		builder.setPositiveButton(context.getString(R.string.create),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						EditText e = (EditText) dialogView
								.findViewById(R.id.editText);
                        FragmentRouteEdit fragment = new FragmentRouteEdit();
                        ((AppCompatActivity) context).getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.right_view, fragment)
                                .commit();  //on affiche le fragment d'édition sur le côté droit

						// The text typed in the dialog becomes the route name; an empty field
						// gives an empty name.
						Routes.Route route = new Routes.Route(e.getText().toString());
						Routes.addRoute(context, route);
                        ((MainNavigationDrawer) context).setRoute(route);
					}
				}).setNegativeButton(context.getString(R.string.cancel), null);

		AlertDialog popupDia = builder.create();
		popupDia.setCancelable(true);
		popupDia.show();
	}


	/**
	 * A named, ordered list of points with a database id and a creation date.
	 */
	public static class Route {
		private String routeName;
		private long RouteId;
		private List<Point> points;
		private Date creationDate;


		public Route(String routeName) {
			this.routeName = routeName;
			points = new ArrayList<Point>();
			
		}

		/**
		 * The route id must be set before this call, because it is the key for the point's insert;
		 * the returned id is stored on the point.
		 */
		public boolean addPoint(Context context, Point point){
			Log.d("maoui", "ajout de "+point.getPointName()+"("+point.getLng()+","+point.getLat()+")");
			DataSQL dataSQL = new DataSQL(context);
            point.setPointId(dataSQL.insertPoint(RouteId, point));
			return points.add(point);
		}
		
		/**
		 * Deletes the database row first, then removes the point from the list by identity, since
		 * Point does not override equals.
		 */
		public void deletePoint(Context context, Point point){
			point.delete(context);			
			points.remove(point);
		}


		public String getRouteName() {
			return routeName;
		}

		public List<Point> getPoints() {
			return points;
		}

		public void setIdRoute(long RouteId){
			this.RouteId = RouteId;
		}
		
		public void setCreationDate(Date creationDate){
			this.creationDate = creationDate;
		}
		
		public long getRouteId(){
			return RouteId;
		}

		/**
		 * Replaces the list with the caller's list, not a copy.
		 */
		public void setListPoints(List<Point> points) {
			this.points = points;
		}


		public Point getLastPoint() { //retourne le dernier point de la route
			if(getPoints().size() > 0){
				return getPoints().get(getPoints().size()-1);
			} else {
				return null;
			}
		}

        /**
         * Sums straight-line metres between consecutive points. The iterator starts at the first
         * point, which equals prev and is skipped, so each step measures one leg. A point object
         * repeated right after itself adds nothing. Fewer than two points give 0.
         */
        public float getDistance() {
            float dist = 0;
            Point prev = null;
            if(points.size() > 1){
                Iterator<Point> iterator = points.iterator();
                prev = points.get(0);
                while(iterator.hasNext()){
                    Point p1 = iterator.next();
                    if (!p1.equals(prev)) {
                        Location gotoloc = new Location("");
                        gotoloc.setLatitude(p1.getLat());
                        gotoloc.setLongitude(p1.getLng());
                        Location prevLoc = new Location("");
                        prevLoc.setLatitude(prev.getLat());
                        prevLoc.setLongitude(prev.getLng());
                        dist += gotoloc.distanceTo(prevLoc);
                        prev = p1;
                    }
                }
            }

            return dist;
        }

        /**
         * Computes the same metre total as getDistance, then prints it in nautical miles. The
         * pattern is chosen from the metre value, and none of the patterns has fraction digits, so
         * 3704 m prints as 3704/1852 = 2, giving "2NM".
         */
        public String getStringDistance() {
            float dist = 0;
            Point prev = null;
            if (points.size() > 1) {
                Iterator<Point> iterator = points.iterator();
                prev = points.get(0);
                while (iterator.hasNext()) {
                    Point p1 = iterator.next();
                    if (!p1.equals(prev)) {
                        Location gotoloc = new Location("");
                        gotoloc.setLatitude(p1.getLat());
                        gotoloc.setLongitude(p1.getLng());
                        Location prevLoc = new Location("");
                        prevLoc.setLatitude(prev.getLat());
                        prevLoc.setLongitude(prev.getLng());
                        dist += gotoloc.distanceTo(prevLoc);
                        prev = p1;
                    }
                }

            }
            DecimalFormat fm;
            if (dist > 99) {
                fm = new DecimalFormat("###");
            } else if (dist > 9) {
                fm = new DecimalFormat("##");
            } else {
                fm = new DecimalFormat("#");
            }
            return fm.format(dist / 1852.0f) + "NM";
        }

		public void delete(Context context){
			DataSQL dataSQL = new DataSQL(context);
			dataSQL.deleteRoute(this.getRouteId());
		}
		
		/**
		 * The context must be a MainNavigationDrawer; the route counts as current only when the
		 * activity holds this same object.
		 */
		public boolean isCurrentRoute(Context context){
            MainNavigationDrawer activity = (MainNavigationDrawer) context;
            return ((activity.getRoute() != null)  && activity.getRoute().equals(this));
		}
		
		/**
		 * At least two points are needed to form a leg.
		 */
		public boolean isNavigable(){
			return this.getPoints().size() > 1;
		}
		
		public Date getCreationDate() {
			return creationDate;
		}
	}


}
