/*
 * Shows the welcome screen with one button that opens the new-route dialog and one that opens the
 * left drawer. A first-time flag chooses between a first-time message and the drawer button. The
 * flag may be set before or after the view exists, and configureView is applied whenever the view
 * is available.
 */
package com.brimeren.copilotwear;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * le fragment d'accueil.
 */

public class WelcomeFragment extends Fragment {
    private boolean isFirstTime;
    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.welcome, container, false);

        Button createNav = (Button) v.findViewById(R.id.createNavigation);
        createNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Routes.addRouteDialog(getActivity());
            }
        });

        Button go2nav = (Button) v.findViewById(R.id.get2navigations);
        // Looked up when the view is created, so the hosting activity must already contain
        // drawer_layout.
        final DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        go2nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(getActivity().findViewById(R.id.left_view));
            }
        });

        configureView();
        return v;
    }


    /**
     * Before onCreateView the flag is only stored; onCreateView applies it later through
     * configureView.
     */
    public void setFirstTime(boolean firstTime) {
        isFirstTime = firstTime;
        if(v != null) {
            configureView();
        }
    }

    /**
     * Needs v, so it is only called after inflation. On a first run the button is removed from the
     * layout with GONE; otherwise the text is hidden with INVISIBLE and still takes up its space.
     */
    public void configureView(){
        if(isFirstTime){
            this.v.findViewById(R.id.get2navigations).setVisibility(View.GONE);
            this.v.findViewById(R.id.firstTimeText).setVisibility(View.VISIBLE);
        } else {
            this.v.findViewById(R.id.firstTimeText).setVisibility(View.INVISIBLE);
            this.v.findViewById(R.id.get2navigations).setVisibility(View.VISIBLE);
        }
    }
}
