/*
 * Stores and queries whitelisted domains in their own table through a caller-supplied database
 * handle, turning rows into WOTWhiteList objects. Inserts stamp the current time via MyWOTCache.
 * Lookups fetch either the newest row for an exact domain or all rows whose domain starts with a
 * prefix, and removal deletes every row for a domain.
 */
package net.bralelor.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import net.bralelor.mywot.MyWOTCache;

public class WOTWhiteListDAO {

    public Context context;
    private SQLiteDatabase db;
    private WOTSqlite wotSqlite;

    public WOTWhiteListDAO(Context context, SQLiteDatabase db) {
        this.context = context;
        this.db = db;
    }

    /**
     * Returns false when insert reports -1 or throws. A domain that is already present gets a
     * second row.
     */
    public Boolean insertDomain(String domain, int allSubDomains) {
        ContentValues c = new ContentValues();
        c.put(WOTSqlite.COL_DATE , new MyWOTCache(context).dateToString(new Date()));
        c.put(WOTSqlite.COL_DOMAIN , domain);
        c.put(WOTSqlite.COL_ALL_SUBDOMAINS , allSubDomains);
        try
        {
            if (db.insert(WOTSqlite.TABLE_WHITELISTED_DOMAINS , null , c) == -1)
                return false;
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Uses the same newest-row lookup as for ratings: null if the query throws, and an object with
     * unset fields when no row matches.
     */
    public WOTWhiteList getWOTWhiteListByDomainName(String domainName) {
        WOTWhiteList wotWhiteList = null;

        try
        {
            String orderBy = WOTSqlite.COL_ID_INT+" DESC";
            String limit = "1";
            String where = WOTSqlite.COL_DOMAIN +" = ?";
            String[] whereArgs = new String[] { String.valueOf(domainName) };
            Cursor c = db.query(WOTSqlite.TABLE_WHITELISTED_DOMAINS , null , where , whereArgs , null, null , orderBy , limit);
            wotWhiteList = cursorToDomain(c);
        }
        catch (Exception e)
        {
        }
        return wotWhiteList;
    }

    /**
     * Appends a percent sign so the filter matches as a prefix; for example, "exa" finds
     * "example.com". SQLite's LIKE ignores ASCII case and treats % or _ inside the filter as
     * wildcards, so an empty filter matches every row. Results are sorted by domain, with null if
     * the query throws and an empty list when nothing matches.
     */
    public ArrayList<WOTWhiteList> getWOTWhiteListByFilter(String filter) {
        ArrayList<WOTWhiteList> wotWhiteLists = null;

        try
        {
            String orderBy = WOTSqlite.COL_DOMAIN+" ASC";
            String limit = null;
            String where = WOTSqlite.COL_DOMAIN +" LIKE ?";
            String[] whereArgs = new String[] { filter + "%" };
            Cursor c = db.query(WOTSqlite.TABLE_WHITELISTED_DOMAINS , null , where , whereArgs , null, null , orderBy , limit);
            wotWhiteLists = cursorToDomainList(c);
        }
        catch (Exception e)
        {
        }
        return wotWhiteLists;
    }

    private WOTWhiteList cursorToDomain(Cursor c) {
        WOTWhiteList wotWhiteList = new WOTWhiteList();
        if (c.getCount() == 0) {
            c.close();
            return wotWhiteList;
        }
        c.moveToFirst();
        wotWhiteList.setId(c.getInt(c.getColumnIndex(WOTSqlite.COL_ID_INT)));
        wotWhiteList.setAllSubDomains(c.getInt(c.getColumnIndex(WOTSqlite.COL_ALL_SUBDOMAINS)));
        wotWhiteList.setDomain(c.getString(c.getColumnIndex(WOTSqlite.COL_DOMAIN)));
        wotWhiteList.setDate(c.getString(c.getColumnIndex(WOTSqlite.COL_DATE)));

        c.close();
        return wotWhiteList;
    }

    private ArrayList<WOTWhiteList> cursorToDomainList(Cursor c) {
        ArrayList<WOTWhiteList> wotWhiteLists = new ArrayList<WOTWhiteList>();
        if (c.getCount() == 0) {
            c.close();
            return wotWhiteLists;
        }
        // A fresh cursor sits before the first row, so moveToNext visits each row exactly once.
        while (c.moveToNext()) {
            WOTWhiteList wotWhiteList = new WOTWhiteList();
            wotWhiteList.setId(c.getInt(c.getColumnIndex(WOTSqlite.COL_ID_INT)));
            wotWhiteList.setAllSubDomains(c.getInt(c.getColumnIndex(WOTSqlite.COL_ALL_SUBDOMAINS)));
            wotWhiteList.setDomain(c.getString(c.getColumnIndex(WOTSqlite.COL_DOMAIN)));
            wotWhiteList.setDate(c.getString(c.getColumnIndex(WOTSqlite.COL_DATE)));
            wotWhiteLists.add(wotWhiteList);
        }

        c.close();
        return wotWhiteLists;
    }

    /**
     * Deletes every row with exactly this domain and returns how many were removed.
     */
    public int removeDomain(String domain) {
        return db.delete(WOTSqlite.TABLE_WHITELISTED_DOMAINS, WOTSqlite.COL_DOMAIN +" = ?", new String[] { String.valueOf(domain) });
    }
}
