/*
 * Resolves a shortened URL through UnshortMeClient and passes the result on to MyWOTClientQuery or
 * MyWOTActions. Each public method sends one asynchronous request with its own handler. onStart
 * shows the loading state from QueryBaseClient. On success the handler pulls the expanded URL out
 * of the response body. On failure it reports the error and falls back to the URL given to the
 * constructor. getUnshortened ends in MyWOTClientQuery.getRating with the URL's host, while
 * getUnshortenedService ends in MyWOTActions.MyWOTCallService with the whole URL.
 */
package net.bralelor.unshortener;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bralelor.mywot.MyWOTActions;
import net.bralelor.mywot.MyWOTClientQuery;
import net.bralelor.mywot.QueryBaseClient;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UnshortMeQuery extends QueryBaseClient
{
    /**
     * Static, so one value is shared by every instance and outlives each query; both handlers of
     * getUnshortened set it to true and nothing here resets it.
     */
    public static Boolean comeFromUnshortener = false;
    private final Activity activity;
    private final String url_str;
    private String unshortened_url;

    public UnshortMeQuery(Activity activity, String url)
    {
        super(activity);
        this.activity = activity;
        this.url_str = url;
        // Starts equal to the input, so a response with no match leaves the rating to run on the
        // original URL.
        unshortened_url = url;
    }

    public void getUnshortened(String params) throws JSONException
    {
        UnshortMeClient.get(params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                loadingUnshorten();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
                // Decodes the bytes with the platform default charset.
                String str_response = new String(response);

                // The greedy group runs up to the last quote on the same line, so a line reading
                // "fullurl": "abc" yields abc; the pattern is compiled again on every response.
                Pattern pt = Pattern.compile("\"fullurl\": \"(.*)\"");
                Matcher match_unshortened_url = pt.matcher(str_response);

                // Each match overwrites the previous one, so the last match in the body wins; with
                // no match the field keeps its earlier value.
                while (match_unshortened_url.find())
                    unshortened_url = match_unshortened_url.group(1).trim();

                comeFromUnshortener = true;
                // Stays empty when the URL cannot be parsed, and getRating is still called with
                // it.
                String wotDomain = "";

                try
                {
                    URL url = new URL(unshortened_url);
                    wotDomain = url.getHost();
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    MyWOTClientQuery myWOTClientQuery = new MyWOTClientQuery(activity, unshortened_url);
                    myWOTClientQuery.getRating(wotDomain);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
            {

                // Shows the error through a separate QueryBaseClient on the same activity rather
                // than through this instance.
                QueryBaseClient queryBaseClient = new QueryBaseClient(activity) ;

                queryBaseClient.errorUnshorten();
                comeFromUnshortener = true;
                String wotDomain = "" ;

                try
                {
                    // No expanded URL exists here, so the host is taken from the constructor's
                    // URL.
                    URL domain = new URL(url_str);
                    wotDomain = domain.getHost();
                }
                catch (MalformedURLException malformedException)
                {
                    malformedException.printStackTrace();
                }
                try
                {
                    MyWOTClientQuery myWOTClientQuery = new MyWOTClientQuery(activity, url_str);
                    myWOTClientQuery.getRating(wotDomain);
                }
                catch (JSONException jsonException)
                {
                    jsonException.printStackTrace();
                }
            }

            @Override
            public void onRetry(int retryNo)
            {
            }
        });
    }

    /**
     * params is final so the success handler can use it as the fallback URL.
     */
    public void getUnshortenedService(final String params) throws JSONException
    {
        UnshortMeClient.get(params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
               loadingUnshorten();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
                String url = null;
                String str_response = new String(response);

                try
                {
                    JSONObject jsonObject = new JSONObject(str_response);
                    // getString throws JSONException when the key is absent or the body is not a
                    // JSON object, which leaves url null.
                    url = jsonObject.getString("long-url");

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // Falls back to params, the string the request was sent with, and not to the
                // constructor's URL that onFailure uses.
                if (url == null)
                {
                    url = params;
                }

                MyWOTActions myWOTActions = new MyWOTActions(activity);
                myWOTActions.MyWOTCallService(activity, url);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
            {
                QueryBaseClient queryBaseClient = new QueryBaseClient(activity) ;
                queryBaseClient.errorUnshorten();

                MyWOTActions myWOTActions = new MyWOTActions(activity);
                // After a failed request the constructor's URL is passed on unchanged.
                myWOTActions.MyWOTCallService(activity, url_str);
            }

            @Override
            public void onRetry(int retryNo)
            {
            }
        });
    }

}
