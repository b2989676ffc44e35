/*
 * Defines the database name, the table and column names, and the schema for the rating cache and
 * the whitelist, and opens the database for the DAOs. Instances come from getInstance, which keeps
 * one helper for the process. open() stores the writable database in the static db field, which
 * close() later shuts.
 */
package net.bralelor.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WOTSqlite extends SQLiteOpenHelper {

    //Database name and version
    public static final String DB_NAME = "tap_and_trust";
    public static final int DB_VERSION = 1;

    //Table
    public static final String TABLE_WOT_RATINGS = "WOT_RATINGS";
    public static final String TABLE_WHITELISTED_DOMAINS = "WHISTELISTED_DOMAINS";

    //Table fields
    public static final String COL_ID_INT = "_ID";
    public static final String COL_DOMAIN = "DOMAIN";
    public static final String COL_TRUSTWORTHINESS = "TRUSTWORTHINESS";
    public static final String COL_CHILD_SAFETY = "CHILD_SAFETY";
    public static final String COL_TRUSTWORTHINESS_CONFIDENCE = "TRUSTWORTHINESS_CONFIDENCE";
    public static final String COL_CHILD_SAFETY_CONFIDENCE = "CHILD_SAFETY_CONFIDENCE";
    public static final String COL_TRUSTWORTHINESS_ITEMS = "TRUSTWORTHINESS_ITEMS";
    public static final String COL_CHILD_SAFETY_ITEMS = "CHILD_SAFETY_ITEMS";
    public static final String COL_DATE = "DATE";
    public static final String COL_ALL_SUBDOMAINS = "ALL_SUBDOMAINS";

    /**
     * Both tables share column names. The AUTOINCREMENT id is what the DAOs sort on, descending,
     * to find the newest row for a domain.
     */
    private static final String CREATE_TABLE_WOT_RATINGS =
            "CREATE TABLE "+TABLE_WOT_RATINGS+" (" + COL_ID_INT + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_DOMAIN + " TEXT NOT NULL, "
                    + COL_TRUSTWORTHINESS + " INTEGER, "
                    + COL_CHILD_SAFETY + " INTEGER, "
                    + COL_TRUSTWORTHINESS_CONFIDENCE + " INTEGER, "
                    + COL_CHILD_SAFETY_CONFIDENCE + " INTEGER, "
                    + COL_TRUSTWORTHINESS_ITEMS + " TEXT, "
                    + COL_CHILD_SAFETY_ITEMS + " TEXT, "
                    + COL_DATE + " TEXT NOT NULL)";

    /**
     * Whitelist rows hold only a domain, an integer ALL_SUBDOMAINS value passed through by
     * WOTWhiteListDAO, and the insertion time as text.
     */
    private static final String CREATE_TABLE_WOT_WHITELIST =
            "CREATE TABLE "+TABLE_WHITELISTED_DOMAINS+" (" + COL_ID_INT + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_DOMAIN + " TEXT NOT NULL, "
                    + COL_ALL_SUBDOMAINS + " INTEGER, "
                    + COL_DATE + " TEXT NOT NULL)";



    /**
     * sInstance is created once under the class lock. db is shared by every caller of open() and
     * close().
     */
    private static WOTSqlite sInstance;
    public static SQLiteDatabase db;
    private static Context context;

    public WOTSqlite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        WOTSqlite.context = context;
    }

    /**
     * Later calls return the first helper unchanged and ignore the arguments they pass.
     */
    public static synchronized WOTSqlite getInstance(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        if (sInstance == null) {
            sInstance = new WOTSqlite(context, name, factory, version);
        }
        return sInstance;
    }

    /**
     * Runs only when the database file does not yet exist, and creates both tables in one go.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_WOT_RATINGS);
        db.execSQL(CREATE_TABLE_WOT_WHITELIST);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * getWritableDatabase creates the tables through onCreate on first use.
     */
    public SQLiteDatabase open()
    {
        db = getWritableDatabase();
        return db;
    }

    /**
     * Closes the static db instead of calling the superclass close, so any handle a DAO still
     * holds becomes unusable afterwards.
     */
    @Override
    public void close()
    {
        if(db!=null && db.isOpen())
            db.close();
    }
}
