package net.bralelor.services;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import net.bralelor.mywot.MyWOTCache;
import net.bralelor.mywot.MyWOTClient;
import net.bralelor.mywot.MyWOTClientQuery;
import net.bralelor.mywot.QueryBaseClient;
import net.bralelor.sqlite.WOTRatings;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Rates the host of a caught link, from the cache when it holds the domain, else from WOT, and
 * lets MyWOTClientQuery open the link or show the result.
 */
public class BrowsersHistory extends QueryBaseClient {

    /**
     * True while the link being handled came from a click caught outside the app.
     */
    public static Boolean comesFromClick = false;
    private Activity activity;

    public BrowsersHistory(Activity activity, Boolean comesFromClick) {
        super(activity);
        this.activity = activity;
        BrowsersHistory.comesFromClick = comesFromClick;
    }

    public void getRatingService(final String domain, final String url) throws JSONException {
        loadingWOT();

        WOTRatings wotRatings = new MyWOTCache(activity).dealWithCacheResult(domain);
        if (wotRatings != null && wotRatings.getDate() != null) {
            MyWOTClientQuery query = new MyWOTClientQuery(activity, url);
            query.dealWithResponseCached(wotRatings);
            query.dealWithResult(domain, url);
            return;
        }

        MyWOTClient.get(domain, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                MyWOTClientQuery query = new MyWOTClientQuery(activity, url);
                query.dealWithResponse(response);
                query.dealWithResult(domain, url);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                errorWOT();
                activity.finish();
            }
        });
    }
}
