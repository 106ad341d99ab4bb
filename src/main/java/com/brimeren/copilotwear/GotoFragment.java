/*
 * Shows one route point as a page: the point name in an animated text switcher, optional previous
 * and next point labels, GPS readouts, a compass image, and two chronometers. One chronometer
 * times the whole navigation and the other times the current point. updateData and setGpsStatus
 * feed in live data, and both only touch views once the root view exists. updateData always keeps
 * its Bundle, so a reading that arrives before the view exists is still saved. onSaveInstanceState
 * merges that Bundle with both start times, and onCreate and onViewCreated read them back so
 * readings and timers survive recreation.
 */
package com.brimeren.copilotwear;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class GotoFragment extends Fragment {
	private static final String TAG = "GotoFragment";
	private TextSwitcher textSwitcherpointName;
	/**
	 * Root view of the page, set in onCreateView and again in onViewCreated; the null checks in
	 * setGpsStatus, updateData and resetChronoPoint depend on it.
	 */
	private View v;
	private String pointName;
	/**
	 * SystemClock.elapsedRealtime() base for the navigation chronometer; it is restored from saved
	 * state, then overridden by a positive "startNavTime" argument.
	 */
	private long startNavTime;
	/**
	 * elapsedRealtime() base for the current point's chronometer; it is written whenever
	 * resetChronoPoint starts a fresh point timer.
	 */
	private long startPointTime;
	/**
	 * Last Bundle passed to updateData; its keys are merged into the saved state.
	 */
	private Bundle lastDataGps;
	private ImageView compass;
	public GotoFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only startNavTime is restored here; startPointTime waits until onViewCreated, where the
		// chronometers can be reset with it.
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			long retainStartNavTime = savedInstanceState.getLong("startNavTime", 0);
			if (retainStartNavTime > 0) {
				this.startNavTime = retainStartNavTime;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("startPointTime",this.startPointTime);
		// putAll runs after the two time keys, so the GPS Bundle's own keys go into the same flat
		// Bundle that onViewCreated reads.
		outState.putLong("startNavTime",this.startNavTime);
		if (lastDataGps != null) {
			outState.putAll(lastDataGps);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.v = inflater.inflate(R.layout.goto_fragment, container, false);

		this.textSwitcherpointName = (TextSwitcher)v.findViewById(R.id.pointName);
		// Each of the switcher's two views comes from this factory, so both start with the same
		// size, colour and centring; setGpsStatus recolours the next one before each change.
		this.textSwitcherpointName.setFactory(new ViewSwitcher.ViewFactory()
		{
            public View makeView()
            {
                TextView tv = new TextView(getActivity());
                tv.setTextSize(26);
                tv.setTextColor(getResources().getColor(R.color.half_black));
                tv .setGravity(Gravity.CENTER);
                return tv;
            }
        });
		Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_popup_enter);
		Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_popup_exit);
		this.textSwitcherpointName.setInAnimation(in);
		this.textSwitcherpointName.setOutAnimation(out);
		Bundle bundle = this.getArguments();

		// getArguments() must be non-null and carry "pointName"; "prevPoint" and "nextPoint" are
		// optional and their views stay as the layout set them when absent.
		this.pointName = bundle.getString("pointName");
		this.textSwitcherpointName.setText(this.pointName);
		long bundleStartNavTime = bundle.getLong("startNavTime", 0);
		if (bundleStartNavTime > 0) {
			this.startNavTime = bundleStartNavTime;
		}
		if (bundle.containsKey("prevPoint")) {
			this.v.findViewById(R.id.prevArrow).setVisibility(View.VISIBLE);
			TextView prevPoint = (TextView) v.findViewById(R.id.prevPoint);
			prevPoint.setText(bundle.getString("prevPoint"));
			prevPoint.setVisibility(View.VISIBLE);
		}
		if (bundle.containsKey("nextPoint")) {
			this.v.findViewById(R.id.nextArrow).setVisibility(View.VISIBLE);
			TextView nextPoint = (TextView) v.findViewById(R.id.nextPoint);
			nextPoint.setText(bundle.getString("nextPoint"));
			nextPoint.setVisibility(View.VISIBLE);
		}
		this.compass = (ImageView)v.findViewById(R.id.dynamic_compass);

		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.v = view;
		// Within this class, "lastStatus" and "speed" reach the saved state only through the GPS
		// Bundle merged in onSaveInstanceState. Status is applied first, then the readings.
		if (savedInstanceState != null) {
			int status = savedInstanceState.getInt("lastStatus", -1);
			if (status > -1) {
				setGpsStatus(status);
			}
			if(savedInstanceState.getString("speed") != null) {
				updateData(savedInstanceState);
			}
			long savedStartPointTime = savedInstanceState.getLong("startPointTime");
			// A saved point start of zero or less leads to resetChronoPoint(0), which starts a new
			// point timer at the current time.
			if (savedStartPointTime > 0) {
				this.startPointTime = savedStartPointTime;
				resetChronoPoint(this.startPointTime);
			} else {
				resetChronoPoint(0);
			}
		} else {
			resetChronoPoint(0);
		}
	}

	/**
	 * Maps status 0, 1 and 2 to a message and colour. Any other value leaves color at -1, and the
	 * method then does nothing. For example, status 1 shows "NO GPS SIGNAL" in gps_nosignal for
	 * about one second, and then the point name comes back in half_black.
	 */
	public void setGpsStatus(int status) {
		if (this.v != null && this.textSwitcherpointName != null) {
			int color = -1;
			String text = this.pointName;

			switch (status) {
				case 0:
					text = "WAITING FOR SIGNAL";
					color = R.color.gps_weaksignal;
					break;
				case 1:
					text = "NO GPS SIGNAL";
					color = R.color.gps_nosignal;
					break;
				case 2:
					text = "WEAK GPS SIGNAL";
					color = R.color.gps_weaksignal;
					break;
				default:
					break;
			}
			if (color > -1) {
				// TextSwitcher.setText writes into the view that is about to be shown, so the
				// colour has to go on getNextView() before setText.
				TextView nextText = (TextView) this.textSwitcherpointName.getNextView();
				nextText.setTextColor(this.getResources().getColor(color));
				this.textSwitcherpointName.setText(text);

				// A no-argument Handler posts to the calling thread's Looper, so this method must
				// be called on a thread that has one, normally the main thread.
				Handler h = new Handler();
				Runnable r = new Runnable() {
					public void run() {
						((TextView) textSwitcherpointName.getNextView()).setTextColor(textSwitcherpointName.getResources().getColor(R.color.half_black));
						textSwitcherpointName.setText(pointName);
					}
				};
				h.postDelayed(r, 1000);
			}
		}
	}

	/**
	 * Every text comes from a String key of the Bundle. "compass" is a float relative bearing that
	 * defaults to 0, which shows the north image.
	 */
	public void updateData(Bundle dataGps) {
		this.lastDataGps = dataGps;

		if (this.v != null) {
			TextView speed = (TextView) v.findViewById(R.id.speed);
			speed.setText(dataGps.getString("speed"));
			TextView heading = (TextView) v.findViewById(R.id.heading);
			heading.setText(dataGps.getString("heading"));
			TextView altitude = (TextView) v.findViewById(R.id.altitude);
			altitude.setText(dataGps.getString("altitude"));

			TextView distance = (TextView) v.findViewById(R.id.distance);
			distance.setText(dataGps.getString("distance"));
			TextView bearing = (TextView) v.findViewById(R.id.bearing);
			bearing.setText(dataGps.getString("bearing"));
			TextView ete = (TextView) v.findViewById(R.id.ETE);
			ete.setText(dataGps.getString("ete"));

			float relativeBearing = dataGps.getFloat("compass",0f);
			setCompass(relativeBearing);
		}

	}

	public void startCompass() {}

	public void pause() {
	}

	public void resume() {
	}


	/**
	 * Picks one of 36 images in 10-degree sectors centred on multiples of 10, each upper-bound
	 * inclusive. For example, 47.3 falls in (45, 55] and gives compass_50, and 5.1 gives
	 * compass_10. The north sector joins (355, 360] and [0, 5], so 358 and 360 both give
	 * compass_0.
	 */
	private void setCompass(float relativeBearing) {
		Drawable c = null;
		// the north sector wraps around 360 degrees
		if ((relativeBearing> 355f && relativeBearing <= 360f) || (relativeBearing >= 0f && relativeBearing <=5f))
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_0);
		if (relativeBearing> 5f && relativeBearing <=15f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_10);
		if (relativeBearing> 15f && relativeBearing <=25f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_20);
		if (relativeBearing> 25f && relativeBearing <=35f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_30);
		if (relativeBearing> 35f && relativeBearing <=45f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_40);
		if (relativeBearing> 45f && relativeBearing <=55f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_50);
		if (relativeBearing> 55f && relativeBearing <=65f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_60);
		if (relativeBearing> 65f && relativeBearing <=75f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_70);
		if (relativeBearing> 75f && relativeBearing <=85f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_80);
		if (relativeBearing> 85f && relativeBearing <=95f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_90);
		if (relativeBearing> 95f && relativeBearing <=105f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_100);
		if (relativeBearing> 105f && relativeBearing <=115f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_110);
		if (relativeBearing> 115f && relativeBearing <=125f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_120);
		if (relativeBearing> 125f && relativeBearing <=135f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_130);
		if (relativeBearing> 135f && relativeBearing <=145f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_140);
		if (relativeBearing> 145f && relativeBearing <=155f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_150);
		if (relativeBearing> 155f && relativeBearing <=165f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_160);
		if (relativeBearing> 165f && relativeBearing <=175f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_170);
		if (relativeBearing> 175f && relativeBearing <=185f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_180);
		if (relativeBearing> 185f && relativeBearing <=195f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_190);
		if (relativeBearing> 195f && relativeBearing <=205f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_200);
		if (relativeBearing> 205f && relativeBearing <=215f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_210);
		if (relativeBearing> 215f && relativeBearing <=225f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_220);
		if (relativeBearing> 225f && relativeBearing <=235f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_230);
		if (relativeBearing> 235f && relativeBearing <=245f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_240);
		if (relativeBearing> 245f && relativeBearing <=255f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_250);
		if (relativeBearing> 255f && relativeBearing <=265f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_260);
		if (relativeBearing> 265f && relativeBearing <=275f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_270);
		if (relativeBearing> 275f && relativeBearing <=285f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_280);
		if (relativeBearing> 285f && relativeBearing <=295f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_290);
		if (relativeBearing> 295f && relativeBearing <=305f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_300);
		if (relativeBearing> 305f && relativeBearing <=315f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_310);
		if (relativeBearing> 315f && relativeBearing <=325f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_320);
		if (relativeBearing> 325f && relativeBearing <=335f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_330);
		if (relativeBearing> 335f && relativeBearing <=345f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_340);
		if (relativeBearing> 345f && relativeBearing <=355f)
			c = ContextCompat.getDrawable(getContext(), R.drawable.compass_350);

		// A value matched by no sector, such as a negative number, one above 360 or NaN, falls
		// back to the plain compass image.
		if (c == null) c = ContextCompat.getDrawable(getContext(), R.drawable.compass);

		compass.setImageDrawable(c);
	}

	/**
	 * Both chronometers use elapsedRealtime() bases, so startNavTime and optionalResetTime must be
	 * on that clock. A positive optionalResetTime resumes the point timer from that base. Zero or
	 * less starts it at now and records now in startPointTime, so it is saved.
	 */
	public void resetChronoPoint(long optionalResetTime) {
		if (this.v != null) {
			Chronometer chronoNav = (Chronometer) v.findViewById(R.id.chronoNav);
			Chronometer chronoPoint = (Chronometer) v.findViewById(R.id.chronoPoint);
			long now = SystemClock.elapsedRealtime();
			// The navigation chronometer is only made visible once its base is more than 5000 ms
			// in the past; nothing here hides it again. A startNavTime still at 0 passes this test
			// whenever the clock is past 5 s.
			if (this.startNavTime < (now - 5000)) {
				chronoNav.setVisibility(View.VISIBLE);
			}
			chronoNav.setBase(this.startNavTime);

			if (optionalResetTime > 0) {
				chronoPoint.setBase(optionalResetTime);
			} else {
				chronoPoint.setBase(now);
				this.startPointTime = now;
			}
			chronoNav.start();
			chronoPoint.start();
		}
	}
}
