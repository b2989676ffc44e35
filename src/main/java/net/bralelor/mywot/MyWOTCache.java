/*
 * Helpers for cached rating data: a lookup of stored ratings by domain, conversion between integer
 * lists and comma-separated text, and conversion between dates and "yyyy-MM-dd HH:mm:ss" text in
 * the device locale. These let values be stored as text and read back.
 */
package net.bralelor.mywot;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.bralelor.sqlite.WOTRatings;
import net.bralelor.sqlite.WOTRatingsDAO;
import net.bralelor.sqlite.WOTSqlite;

public class MyWOTCache {

    private Context context;

    public MyWOTCache(Context context) {
        this.context = context;
    }

    /**
     * Opens the shared WOTSqlite instance and returns whatever the ratings DAO finds for this
     * exact domain string.
     */
    public WOTRatings dealWithCacheResult(String domain) {

        WOTSqlite wotSqlite = WOTSqlite.getInstance(this.context, WOTSqlite.DB_NAME, null, WOTSqlite.DB_VERSION);
        SQLiteDatabase db = wotSqlite.open();
        WOTRatingsDAO wotratingsDAO = new WOTRatingsDAO(this.context, db);
        WOTRatings wotRatings = wotratingsDAO.getWOTRatingsByDomainName(domain);
        return wotRatings;
    }

    /**
     * Joins with commas and drops the trailing one: [3, 10, 7] gives "3,10,7", and an empty list
     * gives "".
     */
    public static String listToStringConversion(List<Integer> itemsList) {

        String items = "";

        for (Integer integer : itemsList) {
            items += integer + ",";
        }

        if (items.length() > 0 && items.charAt(items.length() - 1) == ',') {
            items = items.substring(0, items.length() - 1);

        }

        return items;
    }

    /**
     * Inverse of listToStringConversion: null or "" gives an empty list and "3,10" gives [3, 10].
     * A non-numeric piece makes Integer.valueOf throw NumberFormatException.
     */
    public static List<Integer> StringToListConversion(String itemsString) {

        List<Integer> items = new ArrayList<Integer>();

        if (itemsString == null || itemsString.length() == 0) return items;

        String[] itemsArray = itemsString.split(",");

        for (String string : itemsArray) {
            items.add(Integer.valueOf(string));
        }

        return items;
    }

    public String dateToString(Date date) {

        Locale user_locale = context.getResources().getConfiguration().locale;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", user_locale);
        String date_string = dateFormat.format(date);

        return date_string;
    }

    /**
     * Uses the same pattern and locale as dateToString so its output parses back; text that does
     * not match yields null instead of an exception.
     */
    public Date stringToDate(String stringDate) {

        Locale user_locale = context.getResources().getConfiguration().locale;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", user_locale);
        Date date = null;
        try {
            date = dateFormat.parse(stringDate);
        } catch (ParseException e) {

        }

        return date;
    }
}
