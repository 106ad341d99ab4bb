/*
 * Owns the SQLite database Copilot.db: it defines the route, point, airport and navaid tables,
 * stores and removes user routes with their points, and searches airport and navaid reference data
 * by country and typed text. The reference tables start empty; onCreate clears the static ready
 * flag so that, through isDataBaseNotReady, the app can see that batchImport must load the bundled
 * CSV resources. Every method opens the database through getReadableDatabase or
 * getWritableDatabase, so the first call on a fresh install runs onCreate. Points belong to a
 * route only through their routeid column, which getPoints reads and deleteRoute clears first.
 */
package com.brimeren.copilotwear;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class DataSQL extends SQLiteOpenHelper {

    private static final String TAG = "DataSQL" ;
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "Copilot.db";
    /**
     * Static, so it is shared by every DataSQL instance; it starts true, only onCreate sets it
     * false, and batchImport sets it back.
     */
    private static boolean isDataBaseReady = true;


    public DataSQL(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this only when the database file does not yet exist, on the first
     * open.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RouteEntry.SQL_CREATE_TABLE);
        db.execSQL(PointEntry.SQL_CREATE_TABLE);
        db.execSQL(AirportEntry.SQL_CREATE_TABLE);
        db.execSQL(AirportEntry.SQL_CREATE_INDEX);
        db.execSQL(NavaidEntry.SQL_CREATE_TABLE);
        db.execSQL(NavaidEntry.SQL_CREATE_INDEX);
        // Freshly created tables hold no airports or navaids, so the app is flagged as needing
        // batchImport.
        isDataBaseReady = false;
    }

    /**
     * Left empty: a higher DATABASE_VERSION changes no existing table.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public abstract static class RouteEntry implements BaseColumns {
        public static final String TABLE_NAME = "route";
        public static final String COLUMN_NAME_ROUTENAME = "routename";
        public static final String COLUMN_NAME_ROUTECREATIONDATE = "creationdate";

        /**
         * CURRENT_DATE stores the insertion day as YYYY-MM-DD text, the form Date.valueOf parses
         * in getAllRoutes; insertRoute leaves this column out so the default applies.
         */
        private static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + _ID
                + " INTEGER PRIMARY KEY,"
                + COLUMN_NAME_ROUTENAME + " TEXT,"
                + COLUMN_NAME_ROUTECREATIONDATE + " DATE DEFAULT CURRENT_DATE)";
    }

    public abstract static class PointEntry implements BaseColumns {
        public static final String TABLE_NAME = "point";
        public static final String COLUMN_NAME_POINTNAME = "pointname";
        public static final String COLUMN_NAME_POINTLAT = "pointlat";
        public static final String COLUMN_NAME_POINTLNG = "pointlng";
        public static final String COLUMN_NAME_ROUTEID = "routeid";
        public static final String COLUMN_NAME_POINTTYPE = "pointtype";

        /**
         * routeid holds the _ID of the owning route row; no foreign key is declared, so
         * deleteRoute removes the points itself.
         */
        private static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + _ID
                + " INTEGER PRIMARY KEY,"
                + COLUMN_NAME_ROUTEID + " INTEGER,"
                + COLUMN_NAME_POINTNAME + " TEXT,"
                + COLUMN_NAME_POINTTYPE + " INTEGER,"
                + COLUMN_NAME_POINTLAT + " DOUBLE,"
                + COLUMN_NAME_POINTLNG + " DOUBLE)";

        private static final String SQL_ALTER_TABLE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN ("
                + COLUMN_NAME_POINTTYPE + " INTEGER) AFTER " + COLUMN_NAME_POINTNAME ;
    }

    public abstract static class AirportEntry implements BaseColumns {
        public static final String TABLE_NAME = "airport";
        public static final String COLUMN_NAME_COUNTRY = "country";
        public static final String COLUMN_NAME_OACI = "oaci";
        public static final String COLUMN_NAME_AIRPORTNAME = "airportname";
        public static final String COLUMN_NAME_AIRPORTLNG = "airportlng";
        public static final String COLUMN_NAME_AIRPORTLAT = "airportlat";

        private static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + _ID
                + " INTEGER PRIMARY KEY,"
                + COLUMN_NAME_COUNTRY + " TEXT,"
                + COLUMN_NAME_OACI + " INTEGER,"
                + COLUMN_NAME_AIRPORTNAME + " TEXT,"
                + COLUMN_NAME_AIRPORTLAT + " DOUBLE,"
                + COLUMN_NAME_AIRPORTLNG + " DOUBLE)";

        /**
         * Indexes country, the equality filter used by every airport search.
         */
        private static final String SQL_CREATE_INDEX = "CREATE INDEX country_index ON " + TABLE_NAME + " (" + COLUMN_NAME_COUNTRY + ")";

    }

    public abstract static class NavaidEntry implements BaseColumns {
        public static final String TABLE_NAME = "navaid";
        public static final String COLUMN_NAME_COUNTRY = "country";
        public static final String COLUMN_NAME_NAVAIDNAME = "navaidname";
        public static final String COLUMN_NAME_NAVAIDNAMECODE = "navaidnamecode";
        public static final String COLUMN_NAME_FREQ = "frequency";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_NAVAIDLNG = "navaidlng";
        public static final String COLUMN_NAME_NAVAIDLAT = "navaidlat";

        private static final String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + _ID
                + " INTEGER PRIMARY KEY,"
                + COLUMN_NAME_COUNTRY + " TEXT,"
                + COLUMN_NAME_NAVAIDNAME + " TEXT,"
                + COLUMN_NAME_NAVAIDNAMECODE + " TEXT,"
                + COLUMN_NAME_FREQ + " TEXT,"
                + COLUMN_NAME_TYPE + " TEXT,"
                + COLUMN_NAME_NAVAIDLAT + " DOUBLE,"
                + COLUMN_NAME_NAVAIDLNG + " DOUBLE)";

        /**
         * Indexes country, the equality filter used by every navaid search.
         */
        private static final String SQL_CREATE_INDEX = "CREATE INDEX country_navaid_index ON " + TABLE_NAME + " (" + COLUMN_NAME_COUNTRY + ")";

    }




    /**
     * Loads every route and then, for each, its points with a separate getPoints query, so N
     * routes cost N+1 queries.
     */
    public List<Routes.Route> getAllRoutes() {
        List<Routes.Route> routes = new ArrayList<Routes.Route>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + RouteEntry.TABLE_NAME;
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Routes.Route r = new Routes.Route(c.getString(c.getColumnIndex(RouteEntry.COLUMN_NAME_ROUTENAME)));
                r.setIdRoute(c.getLong(c.getColumnIndex(RouteEntry._ID)));
                // Date.valueOf throws IllegalArgumentException if the stored text is not in
                // YYYY-MM-DD form.
                Date sqlDateRoute = Date.valueOf(c.getString(c.getColumnIndex(RouteEntry.COLUMN_NAME_ROUTECREATIONDATE)));
                r.setCreationDate(sqlDateRoute);
                // getPoints reads r.getRouteId, so the id must be set on the line above before
                // this call.
                r.setListPoints(getPoints(r));
                routes.add(r);
            } while (c.moveToNext());
        }
        c.close();
        return routes;
    }


    private List<Point> getPoints(Routes.Route r)
    {
        List<Point> points = new ArrayList<Point>();
        SQLiteDatabase db = this.getReadableDatabase();
        // No ORDER BY is given, so points come back in whatever order SQLite returns them.
        String selectQuery = "SELECT * FROM " + PointEntry.TABLE_NAME + " WHERE " + PointEntry.COLUMN_NAME_ROUTEID + "='" + Long.toString(r.getRouteId()) + "'";
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                // Point takes name, type, longitude, then latitude.
                Point p = new Point(c.getString(c.getColumnIndex(PointEntry. COLUMN_NAME_POINTNAME)), c.getInt(c.getColumnIndex(PointEntry. COLUMN_NAME_POINTTYPE)), c.getDouble(c.getColumnIndex(PointEntry. COLUMN_NAME_POINTLNG)), c.getDouble(c.getColumnIndex(PointEntry. COLUMN_NAME_POINTLAT)));
                p.setPointId(c.getLong(c.getColumnIndex(PointEntry._ID)));
                points.add(p);
            } while (c.moveToNext());
        }
        c.close();
        return points;

    }

    /**
     * Searches one country's airports; term must be non-null because it is trimmed.
     */
    public List<Airport> getAirports(String country, String term) {
        List<Airport> airports = new ArrayList<Airport>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The oaci code matches as a prefix: term "LF" gives 'LF%'. sqlEscapeString adds the
        // surrounding quotes and doubles any quote inside.
        String oaci = DatabaseUtils.sqlEscapeString(term.trim()+"%");
        // The name matches anywhere, and each space becomes a wildcard, so "paris orly" gives
        // '%paris%orly%' and matches both words with other text between them.
        String airportName = DatabaseUtils.sqlEscapeString("%"+term.trim().replace(' ','%')+"%");
        // country is placed between quotes unescaped; a null country yields the literal 'null',
        // which matches no country value.
        String selectQuery = "SELECT * FROM " + AirportEntry.TABLE_NAME + " WHERE " + AirportEntry.COLUMN_NAME_COUNTRY + "='" + country + "' AND (" + AirportEntry.COLUMN_NAME_AIRPORTNAME + " LIKE " + airportName
                + " OR " + AirportEntry.COLUMN_NAME_OACI + " LIKE " + oaci+")";
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                // The Airport constructor takes longitude before latitude.
                Airport a = new Airport(c.getString(c.getColumnIndex(AirportEntry.COLUMN_NAME_COUNTRY)), c.getString(c.getColumnIndex(AirportEntry.COLUMN_NAME_OACI)), c.getString(c.getColumnIndex(AirportEntry.COLUMN_NAME_AIRPORTNAME)), c.getDouble(c.getColumnIndex(AirportEntry.COLUMN_NAME_AIRPORTLNG)), c.getDouble(c.getColumnIndex(AirportEntry.COLUMN_NAME_AIRPORTLAT)));
                airports.add(a);
            } while (c.moveToNext());
        }
        c.close();
        return airports;

    }

    public List<Navaid> getNavaids(String country, String term) {
        List<Navaid> navaids = new ArrayList<Navaid>();
        SQLiteDatabase db = this.getReadableDatabase();
        // One prefix pattern serves both the navaid name and its code, so "TO" gives 'TO%' for
        // each; unlike the airport search, spaces are not turned into wildcards.
        String filter = DatabaseUtils.sqlEscapeString(term.trim()+"%");
        String selectQuery = "SELECT * FROM " + NavaidEntry.TABLE_NAME + " WHERE " + NavaidEntry.COLUMN_NAME_COUNTRY + "='" + country + "' AND (" + NavaidEntry.COLUMN_NAME_NAVAIDNAME + " LIKE " + filter
                + " OR " + NavaidEntry.COLUMN_NAME_NAVAIDNAMECODE + " LIKE " + filter+")";
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                // Here latitude is passed before longitude, the opposite order from the Airport
                // call in getAirports.
                Navaid n = new Navaid(c.getString(c.getColumnIndex(NavaidEntry.COLUMN_NAME_COUNTRY)), c.getString(c.getColumnIndex(NavaidEntry.COLUMN_NAME_NAVAIDNAME)), c.getString(c.getColumnIndex(NavaidEntry.COLUMN_NAME_NAVAIDNAMECODE)), c.getString(c.getColumnIndex(NavaidEntry.COLUMN_NAME_FREQ)), c.getString(c.getColumnIndex(NavaidEntry.COLUMN_NAME_TYPE)), c.getDouble(c.getColumnIndex(NavaidEntry.COLUMN_NAME_NAVAIDLAT)), c.getDouble(c.getColumnIndex(NavaidEntry.COLUMN_NAME_NAVAIDLNG)));
                navaids.add(n);
            } while (c.moveToNext());
        }
        c.close();
        return navaids;

    }


    // insert a route in the SQL
    public long insertRoute(Routes.Route route)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DataSQL.RouteEntry.COLUMN_NAME_ROUTENAME, route.getRouteName());
        // Returns the new row id, or -1 if the insert fails; only the name is written, so
        // creationdate takes its default.
        return db.insert(DataSQL.RouteEntry.TABLE_NAME, null, values);
    }

    // insert a point in the SQL
    public long insertPoint(long RouteId, Point point)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DataSQL.PointEntry.COLUMN_NAME_POINTNAME, point.getPointName());
        values.put(DataSQL.PointEntry.COLUMN_NAME_POINTTYPE, point.getPointType());
        values.put(DataSQL.PointEntry.COLUMN_NAME_POINTLNG, point.getLng());
        values.put(DataSQL.PointEntry.COLUMN_NAME_POINTLAT, point.getLat());
        values.put(DataSQL.PointEntry.COLUMN_NAME_ROUTEID, RouteId);
        // The id from insertRoute is what ties this point to its route; returns the new point's
        // row id, or -1 on failure.
        return db.insert(DataSQL.PointEntry.TABLE_NAME, null, values);
    }

    // delete a point in the SQL
    public long deletePoint(long pointId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String selection = DataSQL.PointEntry._ID + "=" + Long.toString(pointId);
        // Returns the number of rows deleted: 1 if the id existed, 0 otherwise.
        return db.delete(DataSQL.PointEntry.TABLE_NAME, selection, null);
    }
    // delete a route in the SQL
    public long deleteRoute(long routeId)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // delete each point from the route
        String selection = DataSQL.PointEntry.COLUMN_NAME_ROUTEID + "=" + Long.toString(routeId);
        // Points go first, selected by routeid, because the schema has no cascade; deleting only
        // the route would leave its points in the table.
        db.delete(DataSQL.PointEntry.TABLE_NAME, selection, null);

        // delete the route
        selection = DataSQL.RouteEntry._ID + "=" + Long.toString(routeId);
        // Returns the count of route rows deleted, not counting the points.
        return db.delete(DataSQL.RouteEntry.TABLE_NAME, selection, null);
    }

    public static boolean isDataBaseNotReady() {return !isDataBaseReady;}

    /**
     * Loads the bundled airport and navaid CSV files into their tables inside one transaction, so
     * the many single-row inserts are not each committed on their own.
     */
    public void batchImport(Context context)
    {
        // Set before any work starts, so isDataBaseNotReady already reports false while the import
        // runs, and also if it fails.
        isDataBaseReady = true;
        String line;
        SQLiteDatabase db = this.getWritableDatabase();

        InputStream is_airport  = context.getResources().openRawResource(R.raw.airports);
        InputStream is_navaids  = context.getResources().openRawResource(R.raw.navaids);

        BufferedReader reader_airport = new BufferedReader(new InputStreamReader(is_airport));
        BufferedReader reader_navaids = new BufferedReader(new InputStreamReader(is_navaids));


        db.beginTransaction();
        try {
            while ((line = reader_airport.readLine()) != null) {
                // Fields are separated by semicolons; String.split drops trailing empty fields, so
                // a line whose last field is empty has too few parts and is skipped by the check
                // below.
                String[] row_airport = line.split(";");
                ContentValues values = new ContentValues();

                // Airport lines need exactly five fields, country;oaci;name;longitude;latitude,
                // and any other line is skipped; a non-numeric coordinate makes parseDouble throw
                // NumberFormatException, which is not caught here.
                if (row_airport.length == 5) {
                    values.put(AirportEntry.COLUMN_NAME_COUNTRY, row_airport[0].trim());
                    values.put(AirportEntry.COLUMN_NAME_OACI, row_airport[1].trim());
                    values.put(AirportEntry.COLUMN_NAME_AIRPORTNAME, row_airport[2].trim());
                    values.put(AirportEntry.COLUMN_NAME_AIRPORTLNG, Double.parseDouble(row_airport[3].trim()));
                    values.put(AirportEntry.COLUMN_NAME_AIRPORTLAT, Double.parseDouble(row_airport[4].trim()));
                    db.insert(AirportEntry.TABLE_NAME, null, values);
                }
            }

            while ((line = reader_navaids.readLine()) != null) {
                String[] row_navaids = line.split(";");
                ContentValues values = new ContentValues();

                // Navaid lines need exactly seven fields,
                // country;name;code;frequency;type;longitude;latitude; other lines are skipped.
                if(row_navaids.length == 7)
                {
                    values.put(NavaidEntry.COLUMN_NAME_COUNTRY, row_navaids[0].trim());
                    values.put(NavaidEntry.COLUMN_NAME_NAVAIDNAME, row_navaids[1].trim());
                    values.put(NavaidEntry.COLUMN_NAME_NAVAIDNAMECODE, row_navaids[2].trim());
                    values.put(NavaidEntry.COLUMN_NAME_FREQ, row_navaids[3].trim());
                    values.put(NavaidEntry.COLUMN_NAME_TYPE, row_navaids[4].trim());
                    values.put(NavaidEntry.COLUMN_NAME_NAVAIDLNG, Double.parseDouble(row_navaids[5].trim()));
                    values.put(NavaidEntry.COLUMN_NAME_NAVAIDLAT, Double.parseDouble(row_navaids[6].trim()));
                    db.insert(NavaidEntry.TABLE_NAME, null, values);
                }

            }
        }   catch (IOException ex) {throw new RuntimeException("Error in reading CSV file: "+ex);}
        finally {
            try {
                is_airport.close();
                is_navaids.close();
                // This runs in finally, so the transaction is marked successful even when an
                // exception ended the loops, and rows inserted before it are committed.
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (IOException e) {
                throw new RuntimeException("Error while closing input stream: "+e);
            }
        }
    }
}
