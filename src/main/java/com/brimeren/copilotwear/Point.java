/*
 * Holds one navigation point: its longitude, latitude, name, type code and database id. The id is
 * 0 until setPointId stores the value returned by DataSQL.insertPoint, and delete uses that stored
 * id, so a point should be inserted before it is deleted.
 */
package com.brimeren.copilotwear;

import android.content.Context;

import org.osmdroid.util.GeoPoint;

/**
 * classe des points de navigation
 * 3 types : Geopoint (juste les coordonnées) Aéroport ou VOR par ex
 */

public class Point {
	private double lng;
	private double lat;
	private String pointName;
	private int pointType;
	private long PointId;
	/**
	 * Type codes kept in pointType and passed to the four-argument constructor.
	 */
	public static final int AIRPORT = 0;
    public static final int GEO = 1;
    public static final int NAVAID = 2;


    public Point(String pointName, int pointType, double lng, double lat){
		this.pointName = pointName;
		this.lng = lng;
		this.lat = lat;
		this.pointType = pointType;
	}
	
	/**
	 * Coordinate-only constructor: pointName stays null and pointType stays 0, which equals
	 * AIRPORT.
	 */
	public Point(double lng, double lat){
		this.lng = lng;
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getPointName() {
		return pointName;
	}

	public long getPointId() {
		return PointId;
	}

    /**
     * GeoPoint takes latitude first, so the arguments are swapped relative to the stored order.
     */
    public GeoPoint getGeoPoint(){
        return (new GeoPoint(getLat(), getLng()));
    }

	public void setPointId(long pointId) {
		PointId = pointId;
	}
	
	public void delete(Context context){
		DataSQL dataSQL = new DataSQL(context);
		dataSQL.deletePoint(this.getPointId());	
	}

	public void setPointType(int pointType) {
		this.pointType = pointType;
	}

	public int getPointType() {
		return pointType;
	}

	
	
}
