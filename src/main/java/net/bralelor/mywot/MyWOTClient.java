/*
 * Sends reputation queries to the public WOT JSON API through one shared AsyncHttpClient. get
 * resets the timeout to 5000 ms on each call and requests the base address, then the given hosts
 * value, then "/&callback=process" and the key.
 */
package net.bralelor.mywot;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class MyWOTClient {

    private static final String BASE_URL = "https://api.mywot.com/0.4/public_link_json2?hosts=";
    private static final String WOT_API_KEY = "YOUR_WOT_API_KEY";

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String relativeUrl, AsyncHttpResponseHandler responseHandler) {
        client.setTimeout(5000);
        client.get(getAbsoluteUrl(relativeUrl), responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {

        return BASE_URL + relativeUrl + "/&callback=process&key=" + WOT_API_KEY;
    }

}
