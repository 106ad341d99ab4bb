/*
 * Keeps one ongoing wear notification in step with navigation data items sent by a paired
 * handheld, and relays the same values to local broadcast receivers. onDataChanged picks an action
 * from each changed item's URI path. Start, point-change and GPS updates go through
 * createOrUpdateNotif, which either rebuilds the notification builder or patches its title, text
 * and direction icon, then always calls updateNotificationActivity. Calls share the status_nav
 * flag, the cached builder, the last icon and point name, the last data item and the sender's node
 * id. sendActionToHandheld messages the node id recorded from the most recent changed data item.
 */
package com.brimeren.copilotwear;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

//main class for running wear notifications

public class MainWearService extends WearableListenerService {
	private static final String TAG = "MainWear";
	
	private PowerManager powerManager;
	/**
	 * Holds the icon and point name last posted, and these decide whether a later patch must be
	 * posted again.
	 */
	private int currentIcon;
	private String currentPointName;
	//one notification only
	public static final int NOTIFICATION_ID = 1;
	//those are the path to check data
	public static final String PATH_ON_START_NAV = "/wear/on_start_nav";
	public static final String PATH_ON_STOP_NAV = "/wear/on_stop_nav";
	public static final String PATH_ON_CHANGE_POINT = "/wear/on_change_point";
	public static final String PATH_UPDATE_GPS_DATA = "/wear/update_gps_data";
	public static final String PATH_UPDATE_GPS_STATUS = "/wear/update_gps_status";
	
	/**
	 * Set in onCreate to the most recently created service and handed out by getInstance.
	 */
	private static MainWearService sInstance;
	
	@Override
	public void onCreate(){
		sInstance = this;
		powerManager = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
		
		super.onCreate();
	}
	

	//-----------------------------------
	// receive data from handheld
	//-----------------------------------
	private static String nodeId;
	/**
	 * Keeps the most recent item so fakeUpdatingData can overwrite its fields and replay it.
	 */
	private DataMapItem lastDataMap;
	@Override
	public void onDataChanged(DataEventBuffer events){
		//determine corresponding path
		for (DataEvent event : events) {
			//we have received data
			if (event.getType() == DataEvent.TYPE_CHANGED) {
				// The URI path selects the action below, and the URI host is the sending node,
				// kept static so replies go back to it.
				String path = event.getDataItem().getUri().getPath();
				nodeId = event.getDataItem().getUri().getHost();
				
				//convert data
				DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
				lastDataMap = dataMapItem;
				
				//act corresponding on action triggered
				switch (path) {
					case PATH_ON_START_NAV : 
						// A start only builds the notification when idle, so a repeated start does
						// not rebuild or re-alert.
						if(status_nav == 0){
							status_nav = 1;
							createOrUpdateNotif(dataMapItem,true);
						}
						break;
					case PATH_ON_CHANGE_POINT:
						createOrUpdateNotif(dataMapItem,true);
						break;
					// A GPS update while idle also starts navigation, so the first data packet
					// alone creates the notification; later ones only patch it.
					case PATH_UPDATE_GPS_DATA:
						if(status_nav>0){
							createOrUpdateNotif(dataMapItem,false);
						}else{
							status_nav = 1;
							createOrUpdateNotif(dataMapItem,true);
						}
						break;
					case PATH_UPDATE_GPS_STATUS:
						Intent gpsDataBroadcastIntent = new Intent("com.brimeren.DATA_STATUS");
						gpsDataBroadcastIntent.putExtra("status", dataMapItem.getDataMap().getInt("status"));
						// elapsedRealtime counts from boot and does not jump when the wall clock
						// changes, so receivers can compare the age of status reports.
						gpsDataBroadcastIntent.putExtra("ts",SystemClock.elapsedRealtime());
						LocalBroadcastManager.getInstance(this).sendBroadcast(gpsDataBroadcastIntent);
						break;
					case PATH_ON_STOP_NAV:
						// Resetting to idle first lets the next start or GPS update build a fresh
						// notification.
						status_nav = 0;
						stopNav();
						break;
				}
			}
		}
	}

	//-----------------------------------
	// create and update the notification
	//-----------------------------------
	private NotificationCompat.Builder mBuilder;
	/**
	 * createNew forces a rebuild; with false, the builder is patched, unless it has not yet been
	 * built.
	 */
	private void createOrUpdateNotif(DataMapItem dataMapItem, boolean createNew){
		
		//create Intent for interacting with the notification
		Intent leaveNavigation = new Intent("com.brimeren.ACTION_LEAVE_NAVIGATION",null,getApplicationContext(),gotoActionsReceiver.class);
		// Both broadcast intents use request code 0, but their actions differ, so they become two
		// separate pending intents for the two buttons.
		PendingIntent leaveNavigationIntent = PendingIntent.getBroadcast(this, 0, leaveNavigation, 0);
		
		Intent gotoNextPoint = new Intent("com.brimeren.ACTION_GOTO_NEXTPOINT",null,this,gotoActionsReceiver.class);
		PendingIntent gotoNextPointIntent = PendingIntent.getBroadcast(this, 0, gotoNextPoint, 0);
		
		//create pending intent to pass to activity
		Intent gotoFullScreenActivity = new Intent(this, notificationActivity.class);
		gotoFullScreenActivity.putExtra("pointName", dataMapItem.getDataMap().getString("pointName"));
		gotoFullScreenActivity.putExtra("heading", dataMapItem.getDataMap().getString("heading"));
		gotoFullScreenActivity.putExtra("bearing", dataMapItem.getDataMap().getString("bearing"));
		gotoFullScreenActivity.putExtra("distance", dataMapItem.getDataMap().getString("distance"));
		gotoFullScreenActivity.putExtra("speed", dataMapItem.getDataMap().getString("speed"));
		gotoFullScreenActivity.putExtra("altitude", dataMapItem.getDataMap().getString("altitude"));
		gotoFullScreenActivity.putExtra("ete", dataMapItem.getDataMap().getString("ete"));
		
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent, so the
		// full-screen display always opens with the latest values.
		PendingIntent notificationPendingIntent = PendingIntent.getActivity(this,0,gotoFullScreenActivity,PendingIntent.FLAG_UPDATE_CURRENT);
		
		//check if we have to recreate the notif
		if(mBuilder==null || createNew){
			// Freshly built notifications show the app icon; the arrow icons only appear once the
			// else branch patches the builder.
			currentIcon = R.drawable.ic_launcher;
			currentPointName = dataMapItem.getDataMap().getString("pointName");
			mBuilder =
			        new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.ic_launcher)
			        .setContentTitle(dataMapItem.getDataMap().getString("pointName"))
			        .setContentText(dataMapItem.getDataMap().getString("routeName"))
			        .setOnlyAlertOnce(true)
			        .setVibrate(new long[]{0L, 50})
			        .setOngoing(true)
			        .addAction(R.drawable.ic_action_forward, getString(R.string.next_point), gotoNextPointIntent)
			        .addAction(R.drawable.ic_full_cancel, getString(R.string.leave_nav), leaveNavigationIntent)
			        .extend(new NotificationCompat.WearableExtender()
			        		.setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.deco))
			        		.setDisplayIntent(notificationPendingIntent));
			
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
	       manager.notify(NOTIFICATION_ID, mBuilder.build());
		}else{
			// Patching shows bearing as the title and distance as the text, unlike a rebuild,
			// which shows point and route names.
			int newIcon = getIconFromBearing(gotoFullScreenActivity);
			mBuilder.setContentTitle(gotoFullScreenActivity.getStringExtra("bearing"))
					.setContentText(gotoFullScreenActivity.getStringExtra("distance"))
					.setSmallIcon(newIcon);
					
					// The builder is always patched, but it is posted again only when the arrow
					// changes, the point changes, or the screen is not interactive; otherwise the
					// new values reach listeners only through the broadcast below.
					if(	newIcon != currentIcon 
						|| !currentPointName.contentEquals(gotoFullScreenActivity.getStringExtra("pointName"))
						|| !powerManager.isInteractive()
					){
						currentIcon = newIcon;
						currentPointName = gotoFullScreenActivity.getStringExtra("pointName");
						
						NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				       manager.notify(NOTIFICATION_ID, mBuilder.build());
					}
		}
		
		// Runs on every call, whether or not the notification was posted again, so listeners see
		// each update.
		updateNotificationActivity(dataMapItem);
		
	}
	
	//broadcast gps data to local receivers
	private void updateNotificationActivity(DataMapItem dataMapItem) {
		//determine routeName and pointName
		String routeName = dataMapItem.getDataMap().getString("routeName");
		String pointName = dataMapItem.getDataMap().getString("pointName");
		
		// Carries the same fields as the full-screen intent plus routeName.
		Intent gpsDataBroadcastIntent = new Intent("com.brimeren.DATA_GPS");
		gpsDataBroadcastIntent.putExtra("routeName", routeName);
		gpsDataBroadcastIntent.putExtra("pointName", pointName);
		gpsDataBroadcastIntent.putExtra("heading", dataMapItem.getDataMap().getString("heading"));
		gpsDataBroadcastIntent.putExtra("bearing", dataMapItem.getDataMap().getString("bearing"));
		gpsDataBroadcastIntent.putExtra("speed", dataMapItem.getDataMap().getString("speed"));
		gpsDataBroadcastIntent.putExtra("altitude", dataMapItem.getDataMap().getString("altitude"));
		gpsDataBroadcastIntent.putExtra("distance", dataMapItem.getDataMap().getString("distance"));
		gpsDataBroadcastIntent.putExtra("ete", dataMapItem.getDataMap().getString("ete"));
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(gpsDataBroadcastIntent);
		
	}

	//-----------------------------------
	// calculate heading icon
	//-----------------------------------
	private int getIconFromBearing(Intent gotoFullScreenActivity) {
		int icon=R.drawable.straight;
		if(gotoFullScreenActivity.hasExtra("heading") && gotoFullScreenActivity.hasExtra("bearing")){
			String heading_str = gotoFullScreenActivity.getStringExtra("heading");
			String bearing_str = gotoFullScreenActivity.getStringExtra("bearing");
		
			if(!TextUtils.isEmpty(heading_str) && !TextUtils.isEmpty(bearing_str)){
				
				// Strips the degree sign before parsing, so "100°" becomes 100. Text that is still
				// not an integer throws NumberFormatException, which is not caught here.
				int heading = Integer.parseInt(heading_str.replace("°", ""));
				int bearing = Integer.parseInt(bearing_str.replace("°", ""));
				// diff is how far to turn from heading to bearing, folded into -180..180 by the
				// two lines below. For example, heading 350 and bearing 10 give -340, which
				// becomes +20.
				int diff = bearing - heading;
				if(diff > 180) diff-=360;
				if(diff < -180) diff+=360;
				
				// Within 5 degrees either way counts as straight. From 6 to 35 degrees picks a
				// slight turn, and beyond 35 a full turn; the sign gives the side. Heading 100 and
				// bearing 90 give -10, so lowleft.
				if(diff > 5 || diff<-5){
					if(diff >= -35 && diff<0){
						icon = R.drawable.lowleft;
					}else if(diff <= 35 && diff > 0){
						icon = R.drawable.lowright;
					}else if(diff < -35){
						icon = R.drawable.left;
					}else if(diff > 35){
						icon = R.drawable.right;
					}
				}else{
					icon=R.drawable.straight;
				}
			}else{
				// An empty or missing heading or bearing falls back to the app icon instead of an arrow.
				icon = R.drawable.ic_launcher;
			}
		}else{
			icon = R.drawable.ic_launcher;
		}
		return icon;
	}

	//-----------------------------------
	// stop navigation: remove the notification
	//-----------------------------------
	public void stopNav() {
		  // Cancels the single notification by the shared id. This is the only place it is
		  // removed, since it is marked ongoing.
		  NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
	}
	/**
	 * 0 means idle and 1 means navigating; only onDataChanged changes it.
	 */
	private int status_nav = 0;

	
	
	private int decal = 0;
	Handler handler = new Handler();
   /**
    * Once posted, this reposts itself every 3000 ms, each time with a larger counter, so the speed
    * and ete values visibly change.
    */
   private Runnable updateData = new Runnable() {
        public void run() {
            decal++;
            fakeUpdatingData(decal);
            handler.postDelayed(updateData,3000);
        }
    };
	/**
	 * Writes fixed values into lastDataMap and patches the notification with them, so lastDataMap
	 * must already be set by onDataChanged. Heading 100° and bearing 90° always give the lowleft
	 * icon.
	 */
	private void fakeUpdatingData(int i) {
		//for testing
		//now fake updating data
		String routeName= "fakeRoute";
		String pointName= "fakePoint";
		
		lastDataMap.getDataMap().putString("pointName", pointName);
		lastDataMap.getDataMap().putString("routeName", routeName);
		lastDataMap.getDataMap().putString("heading", "100°");
		lastDataMap.getDataMap().putString("bearing", "90°");
		lastDataMap.getDataMap().putString("speed", i+"kt");
		lastDataMap.getDataMap().putString("altitude", "5000ft");
		lastDataMap.getDataMap().putString("distance", "89NM");
		lastDataMap.getDataMap().putString("ete", "5:03:"+i);
		
		createOrUpdateNotif(lastDataMap, false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	//-----------------------------------
	// send action to handheld
	//-----------------------------------
	public void sendActionToHandheld(String PathActionToHandheld){
		//need communication to phone
		new gotoWearController(this).execute(PathActionToHandheld);
	}
	
	
	/**
	 * Each send builds its own client. execute connects and sends the message to nodeId with no
	 * payload, and onResult disconnects once the send result arrives.
	 */
	private class gotoWearController implements 
		GoogleApiClient.ConnectionCallbacks,
		ResultCallback<MessageApi.SendMessageResult>,
		GoogleApiClient.OnConnectionFailedListener {
		
		private GoogleApiClient mGoogleApiClient;
		
		private  gotoWearController(Context c){
			mGoogleApiClient = new GoogleApiClient.Builder(c)
            .addApi(Wearable.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();
		}
		
		public void execute(String action){
			mGoogleApiClient.connect();
			Wearable.MessageApi.sendMessage(
		                mGoogleApiClient, nodeId, action, null
		        ).setResultCallback(this);
		}
		
		@Override
		public void onConnected(Bundle arg0) {
		}
		@Override
		public void onResult(MessageApi.SendMessageResult sendMessageResult) {
		    mGoogleApiClient.disconnect();
		}

		@Override
		public void onConnectionSuspended(int arg0) {
		}

		@Override
		public void onConnectionFailed(ConnectionResult arg0) {
		}
		
	}
	/**
	 * Returns null until the service has been created.
	 */
	public static MainWearService getInstance() {
        return sInstance;
    }
}
