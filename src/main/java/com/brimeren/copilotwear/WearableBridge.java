/*
 * Sends navigation state from the phone to a paired watch through the Wearable Data API, and acts
 * on watch messages. startNavOnWatch stores the route and point index. If the client is not yet
 * connected, onConnected replays them later. A static status field, shared by every instance,
 * moves from pristine to navigating to stopped. It decides whether the watch receives a start or a
 * change-point item, and whether the message listener must be registered again. GPS readings and
 * status updates go out as further data items, and stopNavOnWatch resets the state.
 */
package com.brimeren.copilotwear;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.Date;

public class WearableBridge implements MessageApi.MessageListener {
    public final static String PATH_UPDATE_GPS_STATUS = "/wear/update_gps_status";
    public final static String PATH_UPDATE_GPS_DATA = "/wear/update_gps_data";
    public final static String PATH_ON_STOP_NAV = "/wear/on_stop_nav";
    public final static String PATH_ON_START_NAV = "/wear/on_start_nav";
    public final static String PATH_ON_CHANGE_POINT = "/wear/on_change_point";

    /**
     * Paths of messages sent by the watch, handled in onMessageReceived.
     */
    public final static String PATH_ACTION_LEAVE_NAVIGATION = "/handheld/leave_navigation";
    public final static String PATH_ACTION_NEXT_POINT = "/handheld/next_point";

    public final static String ACTION_LEAVE_NAVIGATION = "com.brimeren.ACTION_LEAVE_NAVIGATION";
    public final static String ACTION_GOTO_NEXTPOINT = "com.brimeren.ACTION_GOTO_NEXTPOINT";

    private static String TAG = "Wear_Bridge";

    private static final int IS_PRISTINE = 0;
    private static final int IS_NAVIGATING = 1;
    private static final int IS_STOPPED = 2;
    /**
     * Static, so it survives a new bridge instance and is shared between instances.
     */
    private static int status = IS_PRISTINE; //premier lancement, pas d'activité auparavant

    private Context mContext;

    private GoogleApiClient mGoogleApiClient;
    private int position;
    private Routes.Route route;

    public Boolean isConnected(){
        return mGoogleApiClient.isConnected();
    }

    public void connect(){
        mGoogleApiClient.connect();
    }


    public WearableBridge(Context context){
        mContext = context;
        mGoogleApiClient  = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() { //on ajoute la callback de connection
                    @Override
                    public void onConnected(Bundle bundle) {
                        // route is non-null only after startNavOnWatch has been called, so a
                        // connection alone sends nothing.
                        if(route != null) { //on a enregistré des paramètres, donc on active le service

                            // pas d'activité avant, ou maintenant on peut redemmarer : on ajoute le listener pour traiter les actions
                            if (status == IS_PRISTINE || status == IS_STOPPED) {
                                // Registers only from pristine or stopped, because
                                // onConnectionSuspended removes the listener and moves navigating
                                // to stopped.
                                Wearable.MessageApi.addListener(mGoogleApiClient, WearableBridge.this);
                            }
                            startNavOnWatch(route, position);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // The listener is dropped on suspension, and navigating becomes stopped so
                        // the next onConnected adds it back.
                        Wearable.MessageApi.removeListener(mGoogleApiClient, WearableBridge.this);
                        if(status == IS_NAVIGATING){
                            status = IS_STOPPED;
                        }
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                    }
                    })// Request access only to the Wearable API
                .addApi(Wearable.API)
                .build();

    }

    /**
     * position must be a valid index into the route's points, or the get call throws. The values
     * are stored before the connection check so onConnected can resend them.
     */
    public void startNavOnWatch(Routes.Route route, int position){
        this.route = route;
        this.position = position;

         if(isConnected()){
            String path = PATH_ON_CHANGE_POINT;
            // Only a fresh start sends PATH_ON_START_NAV; after a stop or during navigation the
            // watch gets PATH_ON_CHANGE_POINT.
            if(status == IS_PRISTINE){ //démarrage frais
                path = PATH_ON_START_NAV;
            }
            status = IS_NAVIGATING;

            PutDataMapRequest dataMap = PutDataMapRequest.create(path);
            // The current time makes each payload differ from the previous one at the same path.
            dataMap.getDataMap().putString("t", new Date().toString());
            dataMap.getDataMap().putString("nodeId", dataMap.getUri().toString());
            dataMap.getDataMap().putString("routeName", route.getRouteName());
            dataMap.getDataMap().putString("pointName", route.getPoints().get(position).getPointName());
            PutDataRequest request = dataMap.asPutDataRequest();

            Wearable.DataApi.putDataItem(mGoogleApiClient, request);
        } else {
            // When the client is disconnected, a running navigation is marked stopped so the
            // listener is registered again on reconnection.
            if(status == IS_NAVIGATING){ //navigation en cours donc on stoppe
                status = IS_STOPPED;

            }
        }

    }

    /**
     * Skipped when disconnected or when there is no route; position must index r's points. All GPS
     * values are sent as preformatted strings.
     */
    public void sendDataToWatch(Routes.Route r, int position, gpsLocationManager.DataGps dataGps){
        if(isConnected() && r != null){
            PutDataMapRequest dataMap = PutDataMapRequest.create(PATH_UPDATE_GPS_DATA);
            dataMap.getDataMap().putString("routeName", r.getRouteName());
            dataMap.getDataMap().putString("pointName", r.getPoints().get(position).getPointName());
            dataMap.getDataMap().putString("speed", dataGps.getStringSpeed());
            dataMap.getDataMap().putString("heading", dataGps.getStringHeading());
            dataMap.getDataMap().putString("distance", dataGps.getStringDistance());
            dataMap.getDataMap().putString("bearing", dataGps.getStringBearing());
            dataMap.getDataMap().putString("altitude", dataGps.getStringAltitude());
            dataMap.getDataMap().putString("ete", dataGps.getETE());

            PutDataRequest request = dataMap.asPutDataRequest();

            Wearable.DataApi.putDataItem(mGoogleApiClient, request);
        }
   }

    /**
     * Does nothing while disconnected, so status is left unchanged in that case. Otherwise it
     * resets to pristine, so the next start sends PATH_ON_START_NAV again.
     */
    public void stopNavOnWatch() {
        if(isConnected()) {
            status = IS_PRISTINE;
            PutDataMapRequest dataMap = PutDataMapRequest.create(PATH_ON_STOP_NAV);
            dataMap.getDataMap().putString("t", new Date().toString());
            PutDataRequest request = dataMap.asPutDataRequest();
            Wearable.DataApi.putDataItem(mGoogleApiClient, request);
        }

     }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equals(PATH_ACTION_LEAVE_NAVIGATION)) {
            Intent i = new Intent(mContext, LeaveNavigationService.class);
            mContext.startService(i);
        }

        // The next-point request is dropped when GotoMainService has no live instance.
        if (messageEvent.getPath().equals(PATH_ACTION_NEXT_POINT)) {
            GotoMainService instance = GotoMainService.getInstance();
            if(instance != null){
                instance.GoToNextPoint();
            }
        }

    }

    /**
     * The status parameter hides the static field, so the caller's value is sent and the bridge
     * state is not changed. The elapsed-time value makes each item differ even when route, point
     * and status repeat.
     */
    public void sendStatusToWatch(Routes.Route r, int position, int status){
        if(isConnected()) {

            PutDataMapRequest dataMap = PutDataMapRequest.create(PATH_UPDATE_GPS_STATUS);
            dataMap.getDataMap().putString("routeName", r.getRouteName());
            dataMap.getDataMap().putString("pointName", r.getPoints().get(position).getPointName());
            dataMap.getDataMap().putLong("ts-force-reload", SystemClock.elapsedRealtime());
            dataMap.getDataMap().putInt("status", status);

            PutDataRequest request = dataMap.asPutDataRequest();
            Wearable.DataApi.putDataItem(mGoogleApiClient, request);
        }
    }

}
