/*
 * Callbacks that gpsLocationManager uses to pass fixes and provider status.
 */
package com.brimeren.copilotwear;

public interface onGpsUpdateInt {

    abstract void onGpsUpdate(gpsLocationManager.DataGps dataGps);
    abstract void onGpsStatusChanged(int status);

}
