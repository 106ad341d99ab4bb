/*
 * Fills and drives the host activity's drawer list: a create-route row first, then one row per
 * stored route. A tap on a route row opens the route editor in right_view with a back-stack entry
 * and hands the route to MainNavigationDrawer.setRoute. A tap on the create row opens the
 * add-route dialog. A long press on a route row asks for confirmation, then deletes the route from
 * storage and from the list, and shows the welcome screen if that route was current. The context
 * must be that activity and must hold drawer_layout and left_menu.
 */
package com.brimeren.copilotwear;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

class LeftMenu {
    private final Context context;
    /**
     * Backs the adapter directly, so changes here show in the list once notifyDataSetChanged is
     * called.
     */
    private ArrayList<LeftMenuItem> mData;
    private LeftMenuAdapter leftMenuAdapter;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    LeftMenu(Context context, Toolbar toolbar) {
        this.context = context;
        mData = new ArrayList<>();
        mDrawerLayout = (DrawerLayout) ((Activity) this.context).findViewById(R.id.drawer_layout);
        ListView mDrawerList = (ListView) ((Activity) this.context).findViewById(R.id.left_menu);

        mDrawerToggle = new ActionBarDrawerToggle(
                (Activity) context,                    /* host Activity */
                mDrawerLayout,           /* DrawerLayout object */
                toolbar,
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
        );

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        ((AppCompatActivity) this.context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Rows are added before the adapter exists, so only the add overloads that do not notify
        // the adapter are used here.
        this.add("", LeftMenuItem.TYPE_NEWROUTE);
        ArrayList<Routes.Route> routes = (ArrayList<Routes.Route>) Routes.getRoutes(this.context);
        for (Routes.Route r : routes) {
            this.add(r.getRouteName(), r.getCreationDate(), LeftMenuItem.TYPE_ITEM, r.getRouteId());
        }
        leftMenuAdapter = new LeftMenuAdapter();
        mDrawerList.setAdapter(leftMenuAdapter);
        mDrawerList.setOnItemClickListener(manageClickLeftMenu());
        mDrawerList.setOnItemLongClickListener(manageLongClickLeftMenu());
    }

    public void add(String title, int type) {
        mData.add(new LeftMenuItem(title, null, type, 0));
    }

    /**
     * The only overload that refreshes the list. Because it needs the adapter, it can be called
     * only after the constructor has finished; the other two leave the refresh to the caller.
     */
    public void add(String title, int type, long routeId) {
        mData.add(new LeftMenuItem(title, null, type, routeId));
        leftMenuAdapter.notifyDataSetChanged();
    }

    public void add(String title, Date creationDate, int type, long routeId) {
        mData.add(new LeftMenuItem(title, creationDate, type, routeId));
    }

    /**
     * Matches on route id alone, using a linear scan. The create row carries id 0, so a route
     * whose id is 0 counts as present.
     */
    public boolean hasRoute(Routes.Route r) {
        for (LeftMenuItem item : mData) {
            if (item.getRouteId() == r.getRouteId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves the list refresh to the caller.
     */
    public void delete(LeftMenuItem leftMenuItem) {
        mData.remove(leftMenuItem);
    }

    /**
     * Returns the live list the adapter reads, not a copy.
     */
    public ArrayList<LeftMenuItem> getmData() {
        return mData;
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    private AdapterView.OnItemClickListener manageClickLeftMenu() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both type checks run on every tap, and the drawer closes whichever row was
                // tapped.
                if (leftMenuAdapter.getItem(position).getType() == LeftMenuItem.TYPE_ITEM) {
                    // addToBackStack lets Back return to the previous right-pane fragment.
                    FragmentRouteEdit fragmentRouteEdit = new FragmentRouteEdit();
                    ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.right_view, fragmentRouteEdit).commit();
                    long RouteId = leftMenuAdapter.getItem(position).getRouteId();
                    // The route is looked up by id and passed to the host, which adds a row for it
                    // if the list lacks one.
                    Routes.Route route = Routes.getRouteById(RouteId);
                    ((MainNavigationDrawer) context).setRoute(route);
                }
                if (leftMenuAdapter.getItem(position).getType() == LeftMenuItem.TYPE_NEWROUTE) {
                    Routes.addRouteDialog(context);
                }
                mDrawerLayout.closeDrawers();
            }
        };
    }

    private AdapterView.OnItemLongClickListener manageLongClickLeftMenu() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (leftMenuAdapter.getItem(position).getType() == LeftMenuItem.TYPE_ITEM) {
                    // ask before deleting the route
                    final Routes.Route r = Routes.getRouteById(leftMenuAdapter.getItem(position).getRouteId());
                    // Deletes from storage first, then removes the row captured at long-press time
                    // and refreshes the list. If the deleted route was current, the right pane
                    // falls back to a WelcomeFragment with no back-stack entry.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Routes.deleteRoute(context, r);
                            mData.remove(leftMenuAdapter.getItem(position));
                            leftMenuAdapter.notifyDataSetChanged();
                            if (r.isCurrentRoute(context)) {
                                mDrawerLayout.closeDrawers();
                                WelcomeFragment welcomeFragment = new WelcomeFragment();
                                ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.right_view, welcomeFragment).commit();
                            }
                        }
                    };

                    // Cancel has no listener, so it only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppThemeAlertDialog);
                    builder.setMessage(context.getString(R.string.delete_route) + " " + r.getRouteName() + "?").setPositiveButton(context.getString(R.string.delete), dialogClickListener)
                            .setNegativeButton(context.getString(R.string.cancel), null).show();
                }
                // Returning true consumes the long press on every row, so the normal click does
                // not also fire.
                return true;
            }
        };
    }

    /**
     * Shares mData with ArrayAdapter, so getItem and getCount follow that list.
     */
    class LeftMenuAdapter extends ArrayAdapter<LeftMenuItem> {
        public LeftMenuAdapter() {
            super(context, R.layout.item_left_list, mData);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row, with the layout chosen by item type.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView;
            switch (leftMenuAdapter.getItem(position).getType()) {
                case LeftMenuItem.TYPE_NEWROUTE:
                    rowView = inflater.inflate(R.layout.item_left_list_createroute, parent, false);
                    break;
                default:
                    rowView = inflater.inflate(R.layout.item_left_list, parent, false);
                    TextView titleView = (TextView) rowView.findViewById(R.id.text1);
                    titleView.setText(leftMenuAdapter.getItem(position).getTitle());
                    TextView creationDateView = (TextView) rowView.findViewById(R.id.creationdate);
                    Date creationDate = leftMenuAdapter.getItem(position).getCreationDate();
                    // Rows added through setRoute have no date, so they show today's date. Dates
                    // use the default locale's medium style.
                    if (creationDate == null) {
                        creationDate = new Date();
                    }
                    creationDateView.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(creationDate));
                    break;
            }
            return rowView;
        }
    }

    public static class LeftMenuItem {
        public static final int TYPE_NEWROUTE = 0;
        public static final int TYPE_ITEM = 1;
        private String title;
        private Date creationDate;
        /**
         * The constructor always overwrites this default.
         */
        private int type = TYPE_ITEM;
        private long routeId;

        public LeftMenuItem(String title, Date creationDate, int type, long routeId) {
            this.title = title;
            this.creationDate = creationDate;
            this.type = type;
            this.routeId = routeId;
        }

        public long getRouteId() {
            return routeId;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public Date getCreationDate() {
            return creationDate;
        }
    }
}
