package net.bralelor.Interfaces;

import net.bralelor.sqlite.WOTRatings;

/**
 * Called from AsyncTask after retrieving ratings from database (cache)
 */
public interface OnRetrieveRatingsInterface {
    /**
     * Gets the requested URL back with its cached ratings, which may be null when the domain has
     * no entry.
     */
    public void OnRetrieveRatingsInterface(String url, WOTRatings wotRatings);
}
