/*
 * Shows the navigation values on the watch. onCreate fills the text views from the launching
 * intent's extras, then a local broadcast receiver keeps them current: DATA_GPS intents refill
 * every field through showData, and DATA_STATUS intents set only the status line. The receiver
 * lives from onCreate to onDestroy, so updates reach only a live screen.
 */
package com.brimeren.copilotwear;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

/**
 * The watch's full-screen display of the navigation: it opens on the notification's extras and
 * follows the data and GPS status that MainWearService broadcasts.
 */
public class notificationActivity extends Activity {
	private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action that gets past the filter is DATA_GPS, which is read as a full data
			// update with the same extra keys as the launching intent.
			if ("com.brimeren.DATA_STATUS".equals(intent.getAction())) {
				// The handheld sends statuses 0 (waiting), 1 (no signal) and 2 (weak signal).
				setText(R.id.status, getResources().getStringArray(R.array.gps_status)[intent.getIntExtra("status", 0)]);
			} else {
				showData(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_activity);
		// Filled before the receiver is registered, so the screen shows the notification's values
		// before any broadcast arrives.
		showData(getIntent());
		IntentFilter filter = new IntentFilter("com.brimeren.DATA_GPS");
		filter.addAction("com.brimeren.DATA_STATUS");
		LocalBroadcastManager.getInstance(this).registerReceiver(dataReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the local broadcast manager no longer holds
		// the receiver once the activity is gone.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReceiver);
		super.onDestroy();
	}

	/**
	 * A missing extra gives null, which clears that field.
	 */
	private void showData(Intent data) {
		setText(R.id.pointName, data.getStringExtra("pointName"));
		setText(R.id.heading, data.getStringExtra("heading"));
		setText(R.id.bearing, data.getStringExtra("bearing"));
		setText(R.id.distance, data.getStringExtra("distance"));
		setText(R.id.speed, data.getStringExtra("speed"));
		setText(R.id.altitude, data.getStringExtra("altitude"));
		setText(R.id.ETE, data.getStringExtra("ete"));
	}

	private void setText(int viewId, String text) {
		((TextView) findViewById(viewId)).setText(text);
	}
}
