/*
 * Hosts the drawer screen: a toolbar, the LeftMenu drawer and a right-hand pane, right_view, into
 * which fragments are swapped. onCreate sets up crash reporting, the default font, the layout and
 * toolbar, adds a WelcomeFragment on a fresh start and builds the drawer. When the database is not
 * ready, a dialog stays up while a background task imports the data. setRoute records the chosen
 * route and adds it to the drawer if missing.
 */
package com.brimeren.copilotwear;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainNavigationDrawer extends AppCompatActivity {
    private static final String TAG = "MainNavigation";
    private AppCompatDialog initBaseDialog;
    private LeftMenu leftMenu;
    private Routes.Route route;

    public void setRoute(Routes.Route route) {
        this.route = route;
        // Needs leftMenu, so it works only after onCreate has built it.
        if (!this.leftMenu.hasRoute(route)) {
            this.leftMenu.add(route.getRouteName(), LeftMenu.LeftMenuItem.TYPE_ITEM, route.getRouteId());
        }
    }

    public Routes.Route getRoute() {
        return this.route;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the font library can apply the default font configured in
        // onCreate.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Fabric.with(this, new Crashlytics());
        super.onCreate(savedInstanceState);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Aileron-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.navigation_drawer);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        WelcomeFragment welcomeFragment = new WelcomeFragment();
        // After recreation the FragmentManager restores the pane itself, so the fragment is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.right_view, welcomeFragment).commit();
        }

        leftMenu = new LeftMenu(this, mToolbar);

        final DataSQL sql = new DataSQL(this);

        if (DataSQL.isDataBaseNotReady()) {
            welcomeFragment.setFirstTime(true);
            initBaseDialog = new AppCompatDialog(this, R.style.AppThemeAlertDialog);
            initBaseDialog.setContentView(R.layout.init_base_dialog);
            // The import runs off the main thread. The dialog shows before it starts and closes in
            // onPostExecute.
            AsyncTask<Object, Void, Void> importcsvToBase = new AsyncTask<Object, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    initBaseDialog.show();
                }

                @Override
                protected Void doInBackground(Object... params) {
                    sql.batchImport(MainNavigationDrawer.this);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The dialog may already be gone if onStop dismissed it.
                    if (initBaseDialog.isShowing()) {
                        initBaseDialog.dismiss();
                    }
                }
            };
            importcsvToBase.execute();
        } else {
            welcomeFragment.setFirstTime(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer toggle icon in line with the drawer state once that state has been
        // restored.
        leftMenu.getDrawerToggle().syncState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the import dialog when the activity leaves the screen. The field is null when
        // no import ran.
        if (initBaseDialog != null) {
            initBaseDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
