/*
 * Hosts a pager of route points for the route id given in the intent extra, and finishes when the
 * extra is missing. On first start it launches GotoMainService with that id. While resumed, and
 * only while the service reports it is navigating, a local broadcast receiver forwards GPS data
 * and status to the pager by position. On a start broadcast, the receiver also takes the service
 * instance, registers this activity as its listener and asks it to go to a position. The service
 * then moves the pager through onGoto.
 */
package com.brimeren.copilotwear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.brimeren.layoutHelper.DynamicCompass;

import io.fabric.sdk.android.Fabric;

public class GotoMainNavigation extends FragmentActivity
		implements GotoMainService.gotoServiceListener {
	private static String TAG = "MainNavigation";
	private GotoSliderPager gotoSliderPager;
	private ServiceGotoReceiver serviceGotoReceiver;
	private GotoMainService gotoService;
	private ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.goto_slider);
		String routeId = this.getIntent().getStringExtra("com.brimeren.pilot.ROUTEID");

		if (routeId != null) {
			// The id string must parse as a long; Long.valueOf throws NumberFormatException
			// otherwise.
			Routes.Route route = Routes.getRouteById(Long.valueOf(routeId));

			this.gotoSliderPager = new GotoSliderPager(getSupportFragmentManager(), route.getPoints());
			this.viewPager = (ViewPager) findViewById(R.id.viewpager);
			viewPager.setAdapter(this.gotoSliderPager);

			// On recreation the service is not started again; the existing instance is fetched and
			// reports its point changes to this activity. Page 1 is selected only on first start.
			if (savedInstanceState != null) {
				this.gotoService = GotoMainService.getInstance();
				if (this.gotoService != null) this.gotoService.setOnGotoListener(this);
			} else {
				// start service for goto the point
				Intent i = new Intent(this, GotoMainService.class);
				i.putExtra("com.brimeren.pilot.ROUTEID", routeId);
				startService(i);
				this.viewPager.setCurrentItem(1);
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The page listener is attached here and cleared in onPause, so page changes reach the
		// pager's listener only while the activity is in the foreground.
		this.viewPager.setOnPageChangeListener(this.gotoSliderPager.getOnPageChangeListener());

		if (GotoMainService.isNavigating()) {
			// The receiver is made once and reused. It is registered on every resume and
			// unregistered on every pause.
			if (this.serviceGotoReceiver == null) this.serviceGotoReceiver = new ServiceGotoReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.brimeren.SERVICE_STARTED");
			intentFilter.addAction("com.brimeren.GPS_DATA_UPDATE");
			intentFilter.addAction("com.brimeren.GPS_STATUS_UPDATE");
			intentFilter.addAction("com.brimeren.LEAVE_NAVIGATION");
			LocalBroadcastManager.getInstance(this).registerReceiver(this.serviceGotoReceiver, intentFilter);
			this.gotoSliderPager.resumeAllCompass();
		} else {
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("now", SystemClock.elapsedRealtime());
	}

	@Override
	protected void onPause() {
		if(this.serviceGotoReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(this.serviceGotoReceiver);
		this.gotoSliderPager.pauseAllCompass();
		this.viewPager.setOnPageChangeListener(null);
		super.onPause();
	}

	@Override
	protected void onStop() {
		DynamicCompass.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Destroying the activity also stops the service, when an instance exists, unless the
		// activity is only recreated for a configuration change.
		DynamicCompass.stop();
		GotoMainService gotoMainService = GotoMainService.getInstance();
		// isChangingConfigurations() is checked only here; onBackPressed stops any existing
		// service instance unconditionally.
		if (gotoMainService != null && !isChangingConfigurations()) {
			gotoMainService.stopSelf();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		GotoMainService gotoMainService = GotoMainService.getInstance();
		if (gotoMainService != null) {
			gotoMainService.stopSelf();
		}
	}

	@Override
	public void onGoto(Routes.Route route, final int position) {
		// Nothing is done when the pager already shows this position. Otherwise the change is
		// posted through runOnUiThread, so it runs on the main thread whichever thread called
		// onGoto.
		if(this.viewPager.getCurrentItem() != position) {
			// Run this from the main activity
			Thread thread = new Thread() {
				@Override
				public void run() {
					GotoMainNavigation.this.runOnUiThread(new Runnable() {
						public void run() {
							GotoMainNavigation.this.viewPager.setCurrentItem(position);
						}
					});
				}
			};
			thread.start();
		}
	}

	private class ServiceGotoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast carries one action, so at most one branch runs. A missing "position"
			// extra defaults to page 1, and a missing "status" defaults to 0.
			if (intent.getAction().equals("com.brimeren.SERVICE_STARTED")){
				gotoService = GotoMainService.getInstance();
				gotoService.setOnGotoListener(GotoMainNavigation.this);
				gotoService.GoTo(intent.getIntExtra("position", 1));
			}
			if (intent.getAction().equals("com.brimeren.GPS_DATA_UPDATE")){
				gotoSliderPager.updateData(intent.getExtras(),intent.getIntExtra("position", 1));
			}
			if (intent.getAction().equals("com.brimeren.GPS_STATUS_UPDATE")){
				gotoSliderPager.setGpsStatus(intent.getIntExtra("status", 0), intent.getIntExtra("position", 1));
			}
			if (intent.getAction().equals("com.brimeren.LEAVE_NAVIGATION")){
				finish();
			}
		}
	}
}
