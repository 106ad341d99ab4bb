/*
 * Registers for GPS updates as soon as it is constructed. On each fix it wraps the Location in a
 * DataGps and passes it to every registered onGpsUpdateInt. GoTo sets the target point, and
 * DataGps reads that target to compute distance and bearing at the moment it is built. finish
 * unregisters and clears the fields, so the manager must not be used after that call.
 */
package com.brimeren.copilotwear;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class gpsLocationManager {
	protected static final long GPS_UPDATE_TIME_INTERVAL = 3000;  //3 secondes
	private ArrayList<onGpsUpdateInt> listeners = new ArrayList<onGpsUpdateInt>();
    private LocationManager locationManager;
    private LocationListener locationListener;
    private long lastLocationTime = 0;
	private Location gotoPoint;


    /**
     * Inner, not static, so it can read the enclosing manager's gotoPoint when constructed.
     */
    public class DataGps {

        private final float speed;
        private final float heading;
        private float distance;
        private float accuracy;
        private float bearing;
        private final double altitude;

        public DataGps(Location location){
            this.speed = location.getSpeed();
            this.heading = location.getBearing();
            this.altitude = location.getAltitude();
            this.accuracy = location.getAccuracy();

            // With no target set, distance and bearing stay 0.
            if(gotoPoint != null){ //distance et bearing se calculent en fonction du point ciblé
                this.distance = location.distanceTo(gotoPoint);
                this.bearing = location.bearingTo(gotoPoint);
            }

        }

        public float getAccuracy() {
            return accuracy;
        }

        public String getStringAltitude(){
            DecimalFormat fm;
            // Metres to feet, rounded up: 1000 m becomes 3280 and prints "3280ft".
            double alt  = this.altitude * 3.28;
            if(alt > 999){
                fm = new DecimalFormat("####");
            } else {
                fm = new DecimalFormat("###");
            }
            fm.setRoundingMode(RoundingMode.UP);
            return fm.format(alt)+"ft";
        }

        public float getSpeedKTS() {
            // Converts metres per second to knots, and getStringSpeed rounds up: 10 m/s gives
            // 19.44, printed "20kt".
            return this.speed*1.9438444f;
        }

        public String getStringSpeed(){
            DecimalFormat fm;
            fm = new DecimalFormat("###");
            fm.setRoundingMode(RoundingMode.UP);
            return fm.format(getSpeedKTS())+"kt";
        }

        public String getStringHeading() {
            DecimalFormat fm = new DecimalFormat("###");
            fm.setRoundingMode(RoundingMode.CEILING);
            return fm.format(this.heading)+"\u00B0";
        }

        public String getStringBearing() {
            DecimalFormat fm = new DecimalFormat("###");

            // bearingTo gives -180 to 180; negatives shift into compass range, so -90 becomes 270.
            float b = this.bearing;
            if(b < 0){
                b += 360;
            }
            fm.setRoundingMode(RoundingMode.CEILING);
            return fm.format(b)+"\u00B0";
        }

        public float getRelativeBearing() {
            // Adds 360 until the value is not negative: bearing 10 and heading 350 give -340,
            // which becomes 20.
            float relativeBearing = this.bearing - this.heading;
            while (relativeBearing < 0){
                relativeBearing += 360;
            }

            return relativeBearing;
        }

        public float getDistanceNM() {
            return this.distance/1852.0f;
        }

        public String getStringDistance() {
            DecimalFormat fm;
            // The pattern is picked from the metre value, and every pattern prints the
            // nautical-mile figure with no fraction digits.
            if(this.distance > 99){
                fm = new DecimalFormat("###");
            } else if(this.distance > 9){
                fm = new DecimalFormat("##");
            } else {
                fm = new DecimalFormat("#");
            }

            return fm.format(getDistanceNM())+"NM";
        }

        public String getETE() {
            //avec spd[m/s] et dist [m]
            float spd  = speed;
            // Speeds under 1 m/s are treated as 1, which keeps the division finite when stopped.
            if(spd < 1){
                spd = 1;
            }

            // The time in seconds: 7400 m at 2 m/s gives 3700, printed "1:01:40"; 600 gives
            // "10:00".
            int d = Math.round(distance / spd);
            if (d >= 3600){ //une heure ou plus
                return String.format("%d:%02d:%02d", d / 3600, (d % 3600) / 60, (d % 60));
            } else { //moins d'une heure
                return String.format("%02d:%02d", (d % 3600) / 60, (d % 60));
            }

        }
    }


	public gpsLocationManager(Context context) {
		locationManager = (LocationManager) context.
				  getSystemService(Context.LOCATION_SERVICE);  //localisation manager
		// Define a listener that responds to location updates
		 locationListener = new LocationListener() {
		     @Override
		     public void onLocationChanged(Location location) {
                 // Recorded before the listeners run, so getLastLocationTime shows how recent the
                 // last fix is.
                 lastLocationTime = SystemClock.elapsedRealtime();
		    	 final DataGps dataGps = new DataGps(location);

                 // finish sets listeners to null, and this check skips any callback that arrives
                 // afterwards.
                 if (listeners!=null) {
                     for (onGpsUpdateInt listener : listeners) {

                         listener.onGpsUpdate(dataGps);
                     }
                 }
		     }
		     
		     @Override
		     public void onStatusChanged(String provider, int status, Bundle extras) {
                 if (listeners!= null) {
                     for (onGpsUpdateInt listener : listeners) {
                         listener.onGpsStatusChanged(status);

                     }
                 }

		     }
		     
		     @Override
		     public void onProviderEnabled(String provider) {

		     }
		     
		     @Override
		     public void onProviderDisabled(String provider) {

		     }
		   };
		   
		   // Register the listener with the Location Manager to receive location updates
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0, 0, locationListener);
	}
	
	/**
	 * Reuses one Location, so an existing DataGps keeps the values it computed, and each new one
	 * uses the latest target.
	 */
	public void GoTo(Point p) {
			if(gotoPoint == null){
				gotoPoint = new Location("custom");

			}
			gotoPoint.setLongitude(p.getLng());
			gotoPoint.setLatitude(p.getLat());

  	}
	
	/**
	 * Duplicates are not checked, so a listener added twice is called twice.
	 */
	public void setOnGpsUpdate(onGpsUpdateInt l ){
		listeners.add(l);
    }

    public long getLastLocationTime() {
        return lastLocationTime;
    }


    /**
     * Because listeners becomes null, setOnGpsUpdate must not be called after this.
     */
    public void finish() {
		 locationManager.removeUpdates(locationListener);
		 locationManager = null;
		 locationListener = null;
		 listeners = null;
		
	}

}
