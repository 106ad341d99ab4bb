/*
 * Supplies one GotoFragment per route point to a ViewPager, building them all up front so that
 * page index equals point index. Each fragment gets its point name, its neighbours' names and the
 * navigation start time as arguments. Selecting a page tells the running service to GoTo that
 * point and restarts that fragment's compass and chronometer. Any scroll pauses every compass
 * until the pager is idle again.
 */
package com.brimeren.copilotwear;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class GotoSliderPager extends FragmentPagerAdapter {
    private static final String TAG = "Slider";
    private ArrayList<GotoFragment> fragments = new ArrayList<>();
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public GotoSliderPager(FragmentManager fm, List<Point> points) {
        super(fm);
        for (Point p : points) {
            GotoFragment gotoFragment = new GotoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("pointName", p.getPointName());
            // The clock base comes from the service when one exists and has a nonzero start time.
            // Otherwise the current elapsed time is used, so the chronometer starts from zero.
            GotoMainService gotoService = GotoMainService.getInstance();
            if (gotoService == null) {
                bundle.putLong("startNavTime", SystemClock.elapsedRealtime());
            } else {
                if (gotoService.getStartNavTime() > 0) {
                    bundle.putLong("startNavTime", gotoService.getStartNavTime());
                } else {
                    bundle.putLong("startNavTime", SystemClock.elapsedRealtime());
                }
            }

            // indexOf finds the first equal point, so a point listed twice gets the neighbours of
            // its first occurrence. The first point has no prevPoint and the last has no
            // nextPoint.
            if (points.indexOf(p) > 0) {
                Point pPoint = points.get(points.indexOf(p) - 1);
                bundle.putString("prevPoint", pPoint.getPointName());
            }
            if (points.indexOf(p) + 1 < points.size()) {
                Point nPoint = points.get(points.indexOf(p) + 1);
                bundle.putString("nextPoint", nPoint.getPointName());
            }
            gotoFragment.setArguments(bundle);
            fragments.add(gotoFragment);
        }
        onPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                GotoMainService gotoMainService = GotoMainService.getInstance();
                // Without a running service, a page change moves nothing.
                if(gotoMainService != null) {
                    gotoMainService.GoTo(position);
                    fragments.get(position).startCompass();
                    fragments.get(position).resetChronoPoint(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 (dragging) or 2 (settling) pauses all compasses, and 0 (idle) resumes
                // them.
                if (state > 0) {
                    pauseAllCompass();
                } else {
                    resumeAllCompass();
                }
            }
        };
    }

    public void updateData(Bundle dataGps, int position) {
        fragments.get(position).updateData(dataGps);
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return onPageChangeListener;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The FragmentManager may return a restored fragment instead of the one built above. The
        // list entry is replaced so that later updateData and setGpsStatus calls reach the
        // fragment on screen.
        GotoFragment fragment = (GotoFragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    public void setGpsStatus(int status, int position) {
        fragments.get(position).setGpsStatus(status);
    }

    public void pauseAllCompass() {
        for (GotoFragment f : fragments) {
            f.pause();
        }
    }

    public void resumeAllCompass() {
        for (GotoFragment f : fragments) {
            f.resume();
        }
    }
}
