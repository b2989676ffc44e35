/*
 * Reads and writes rating rows in the WOT_RATINGS table through a database handle that the caller
 * opens and passes in, converting between rows and WOTRatings objects. Every write stamps the row
 * with the current time formatted by MyWOTCache. removeDomain later deletes rows by comparing
 * against that stamp, so the rows act as a cache whose lifetime is set by the caller's hours
 * value. Lookups take the newest row for a domain, because inserts add rows rather than replace
 * them.
 */
package net.bralelor.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Date;

import net.bralelor.mywot.MyWOTCache;

public class WOTRatingsDAO {


    public Context context;
    private SQLiteDatabase db;
    private WOTSqlite wotSqlite;

    public WOTRatingsDAO(Context context, SQLiteDatabase db) {
        this.context = context;
        this.db = db;
    }

    /**
     * Adds a new row even when the domain already has one. The result is false only when insert
     * throws, and the id and date held in the argument are not used.
     */
    public Boolean insertDomain(WOTRatings wotRatings) {
        ContentValues c = new ContentValues();
        c.put(WOTSqlite.COL_DATE , new MyWOTCache(context).dateToString(new Date()));
        c.put(WOTSqlite.COL_DOMAIN , wotRatings.getDomain());
        c.put(WOTSqlite.COL_TRUSTWORTHINESS , wotRatings.getTrustworthiness());
        c.put(WOTSqlite.COL_CHILD_SAFETY , wotRatings.getChildSafety());
        c.put(WOTSqlite.COL_TRUSTWORTHINESS_CONFIDENCE , wotRatings.getTrustworthinessConfidence());
        c.put(WOTSqlite.COL_CHILD_SAFETY_CONFIDENCE , wotRatings.getChildSafetyConfidence());
        c.put(WOTSqlite.COL_TRUSTWORTHINESS_ITEMS , wotRatings.getTrustworthinessItems());
        c.put(WOTSqlite.COL_CHILD_SAFETY_ITEMS , wotRatings.getChildSafetyItems());
        try
        {
            db.insert(WOTSqlite.TABLE_WOT_RATINGS , null , c);
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Matches the row by the argument's id, so the argument must come from a loaded row. Returns
     * the number of rows changed, which is 0 when no row has that id, and refreshes the stored
     * date to now.
     */
    public int updateDomain(WOTRatings wotRatings) {
        ContentValues c = new ContentValues();
        c.put(WOTSqlite.COL_DATE , new MyWOTCache(context).dateToString(new Date()));
        c.put(WOTSqlite.COL_DOMAIN , wotRatings.getDomain());
        c.put(WOTSqlite.COL_TRUSTWORTHINESS , wotRatings.getTrustworthiness());
        c.put(WOTSqlite.COL_CHILD_SAFETY , wotRatings.getChildSafety());
        c.put(WOTSqlite.COL_TRUSTWORTHINESS_CONFIDENCE , wotRatings.getTrustworthinessConfidence());
        c.put(WOTSqlite.COL_CHILD_SAFETY_CONFIDENCE , wotRatings.getChildSafetyConfidence());
        c.put(WOTSqlite.COL_TRUSTWORTHINESS_ITEMS , wotRatings.getTrustworthinessItems());
        c.put(WOTSqlite.COL_CHILD_SAFETY_ITEMS , wotRatings.getChildSafetyItems());
        return db.update(WOTSqlite.TABLE_WOT_RATINGS, c, WOTSqlite.COL_ID_INT + " = " + wotRatings.getId(), null);
    }

    /**
     * Orders by id descending with a limit of 1 to get the most recently inserted row for the
     * domain. Returns null if the query throws, and an object with id 0 when no row matches.
     */
    public WOTRatings getWOTRatingsByDomainName(String domainName) {
        WOTRatings wotRatings = null;

        try
        {
            String orderBy = WOTSqlite.COL_ID_INT+" DESC";
            String limit = "1";
            String where = WOTSqlite.COL_DOMAIN +" = ?";
            String[] whereArgs = new String[] { String.valueOf(domainName) };
            Cursor c = db.query(WOTSqlite.TABLE_WOT_RATINGS , null , where , whereArgs , null, null , orderBy , limit);
            wotRatings = cursorToDomain(c);
        }
        catch (Exception e)
        {
        }
        return wotRatings;
    }

    /**
     * Reads only the first row, and closes the cursor on both the empty path and the filled path.
     */
    private WOTRatings cursorToDomain(Cursor c) {
        WOTRatings wotRatings = new WOTRatings();
        if (c.getCount() == 0) {
            c.close();
            return wotRatings;
        }
        c.moveToFirst();
        wotRatings.setId(c.getInt(c.getColumnIndex(WOTSqlite.COL_ID_INT)));
        wotRatings.setTrustworthiness(c.getInt(c.getColumnIndex(WOTSqlite.COL_TRUSTWORTHINESS)));
        wotRatings.setChildSafety(c.getInt(c.getColumnIndex(WOTSqlite.COL_CHILD_SAFETY)));
        wotRatings.setTrustworthinessConfidence(c.getInt(c.getColumnIndex(WOTSqlite.COL_TRUSTWORTHINESS_CONFIDENCE)));
        wotRatings.setChildSafetyConfidence(c.getInt(c.getColumnIndex(WOTSqlite.COL_CHILD_SAFETY_CONFIDENCE)));
        wotRatings.setTrustworthinessItems(c.getString(c.getColumnIndex(WOTSqlite.COL_TRUSTWORTHINESS_ITEMS)));
        wotRatings.setChildSafetyItems(c.getString(c.getColumnIndex(WOTSqlite.COL_CHILD_SAFETY_ITEMS)));
        wotRatings.setDomain(c.getString(c.getColumnIndex(WOTSqlite.COL_DOMAIN)));
        wotRatings.setDate(c.getString(c.getColumnIndex(WOTSqlite.COL_DATE)));

        c.close();
        return wotRatings;
    }

    /**
     * The cutoff is now minus the given hours; for example, 24 gives the same clock time
     * yesterday. Every row whose date text is at or before that cutoff is deleted, and the count
     * of deleted rows is returned.
     */
    public int removeDomain(int hoursValidity) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, -1 * hoursValidity);
        Date date = new Date(calendar.getTimeInMillis());
        String compareDate = new MyWOTCache(context).dateToString(date);

        return db.delete(WOTSqlite.TABLE_WOT_RATINGS, WOTSqlite.COL_DATE +" <= \"" + compareDate +"\"", null);
    }
}
