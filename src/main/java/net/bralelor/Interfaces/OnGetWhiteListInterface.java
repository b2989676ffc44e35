package net.bralelor.Interfaces;

import java.util.ArrayList;

import net.bralelor.sqlite.WOTWhiteList;

/**
 * Called form AsyncTask after retrieving a whitelist
 */
public interface OnGetWhiteListInterface {
    /**
     * Runs on the UI thread with the whitelist entries that match the filter.
     */
    public void onGetWhiteListInterface(ArrayList<WOTWhiteList> whiteLists);
}
