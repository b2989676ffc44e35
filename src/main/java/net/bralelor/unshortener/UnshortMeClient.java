package net.bralelor.unshortener;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Asks the URL-expanding service for the address a short link leads to; its JSON answer carries
 * it as "long-url".
 */
public class UnshortMeClient {

    private static final String BASE_URL = "https://api.longurl.org/v2/expand?format=json&url=";

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        client.setTimeout(5000);
        client.get(getAbsoluteUrl(url), responseHandler);
    }

    private static String getAbsoluteUrl(String url) {
        try {
            return BASE_URL + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
