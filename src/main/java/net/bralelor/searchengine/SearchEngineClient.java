/*
 * Runs a web search on the engine chosen in shared preferences, scrapes the result page with jsoup
 * and passes the result hosts on for rating. search builds the query URL and disables the paging
 * buttons. It then starts JsoupQuery, which hides the result list and shows the loading panel. On
 * the worker thread, one of five parser methods fills the static title, link and description lists
 * and sets the static next and previous page links. It also returns every host joined with
 * slashes. On the UI thread, the info header is updated and that host string is passed to
 * MyWOTClientQuery.
 */
package net.bralelor.searchengine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bralelor.R;
import net.bralelor.fragment.WOTGoogleSearchFragment;
import net.bralelor.mywot.MyWOTClientQuery;
import net.bralelor.mywot.MyWOTTLD;
import net.bralelor.widget.MyWOTSafeSearchActivity;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchEngineClient {
    /**
     * Static lists, so every instance and any other reader share the same results. The parsers
     * insert one entry into each for every result they read.
     */
    public static List<String> r_titles = new ArrayList<String>();
    public static List<String> r_links = new ArrayList<String>();
    public static List<String> r_descriptions = new ArrayList<String>();
    /**
     * WOT_DOMAINS is written by doInBackground and read by onPostExecute. search_engine_query is
     * set by search, and the paging code of some parsers cuts its page parameter off.
     * userSearchEngine is replaced by the stored preference in the constructor.
     */
    public String WOT_DOMAINS, search_engine_query, userSearchEngine = "GOOGLE";
    public Activity activity;
    public Context context;
    /**
     * Each constructor puts the same five keys again, which only replaces their values, so the map
     * keeps five entries.
     */
    public static Map<String, String> searchEngines = new HashMap<String, String>();
    /**
     * Set by the parser of the latest query. For GOOGLE and BAIDU they come from the result page.
     * For YAHOO, BING and YANDEX they are built from the query and the current page number.
     */
    public static String nextLink, prevLink;
    public SearchEngineClient(Context context){
        this.activity = (Activity) context;
        this.context = context;
        searchEngines.put("GOOGLE", "https://www.google.com/search?q=");
        searchEngines.put("YAHOO", "https://search.yahoo.com/search?p=");
        searchEngines.put("YANDEX", "https://www.yandex.com/yandsearch?text=");
        searchEngines.put("BING", "https://www.bing.com/search?q=");
        searchEngines.put("BAIDU", "https://www.baidu.com/s?wd=");
        SharedPreferences se = activity.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE);
        // The stored value should be one of the map keys. The switch in doInBackground falls back
        // to the GOOGLE parser for any other value.
        userSearchEngine = se.getString("sp_search_engine", "GOOGLE");
    }
    public void search(String url){
        String tempUrl = url.trim();
        // Input that MyWOTTLD.isValidUrl accepts, or that already holds the chosen engine's
        // prefix, is used as it is, so a stored next or previous link can be passed straight back
        // in.
        if(MyWOTTLD.isValidUrl(tempUrl) || tempUrl.contains(searchEngines.get(userSearchEngine))){
            search_engine_query = tempUrl;
        } else {
            // Anything else is encoded and appended to the prefix. For example, with GOOGLE, "cats
            // and dogs" becomes the GOOGLE prefix followed by cats%20and%20dogs.
            search_engine_query = searchEngines.get(userSearchEngine) + Uri.encode(tempUrl);
        }
        ImageButton nextButton = (ImageButton) activity.findViewById(R.id.gs_btn_next);
        // Both paging buttons are disabled before the query starts, so a second page request
        // cannot start from stale links.
        nextButton.setEnabled(false);
        ImageButton prevButton = (ImageButton) activity.findViewById(R.id.gs_btn_prev);
        prevButton.setEnabled(false);
        new JsoupQuery().execute();
    }
    private class JsoupQuery extends AsyncTask<Void, Void, Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the fetch, so the old results are hidden while the new
            // page loads.
            activity.findViewById(R.id.lv_google_search_container).setVisibility(View.GONE);
            activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Chooses the parser for the stored engine. Each parser fetches search_engine_query,
            // and the value it returns becomes WOT_DOMAINS.
            switch(userSearchEngine){
                case "GOOGLE":
                    WOT_DOMAINS = getListData_Google(search_engine_query);
                    break;
                case "YAHOO":
                    WOT_DOMAINS = getListData_Yahoo(search_engine_query);
                    break;
                case "YANDEX":
                    WOT_DOMAINS = getListData_Yandex(search_engine_query);
                    break;
                case "BING":
                    WOT_DOMAINS = getListData_Bing(search_engine_query);
                    break;
                case "BAIDU":
                    WOT_DOMAINS = getListData_Baidu(search_engine_query);
                    break;
                default:
                    WOT_DOMAINS = getListData_Google(search_engine_query);
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Kept in its own try, so a missing header view or another failure here is printed and
            // the rating query below still runs.
            try {
                TextView se_title = (TextView) activity.findViewById(R.id.search_widget_info_title);
                TextView se_type = (TextView) activity.findViewById(R.id.search_widget_info_se);
                TextView se_page = (TextView) activity.findViewById(R.id.search_widget_info_page);
                se_title.setText(MyWOTSafeSearchActivity.google_query);
                se_page.setText(activity.getString(R.string.page) + Integer.toString(WOTGoogleSearchFragment.page));
                se_type.setText(userSearchEngine);
            } catch (Exception e){
                e.printStackTrace();
            }
            try {
                // Hands the slash-joined host list, in result order, to MyWOTClientQuery. A
                // JSONException is printed and nothing else happens.
                new MyWOTClientQuery(activity, WOT_DOMAINS).getRatingGoogleSearch(WOT_DOMAINS);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Parses GOOGLE results in two passes: first cards whose link holds the prefix checked below,
     * then ordinary results. One counter i runs across both passes, so the second pass continues
     * the numbering.
     */
    private String getListData_Google(String google_query) {
        String WOT_DOMAIN_QUERY, WOT_DOMAINS ="";
        String linkHref    ;
        String title;
        String description;
        try {
            Document doc = Jsoup.connect(google_query).get();
            Elements search_results = doc.select("li.card-section");
            int i = 0;
            for(Element div: search_results){
                Elements a = div.select("h3.r > a");
                linkHref = a.attr("href");
                // Cards are skipped unless their href contains this prefix. Skipped cards add
                // nothing to the lists or to the host string.
                if(linkHref.contains("https://play.google.com")){
                    title = a.text();
                    Elements span = div.select("div.st");
                    description = span.text();
                    // add(i, ...) inserts at position i, so this page's results keep their order
                    // and are placed ahead of any entries already in the static lists.
                    r_titles.add(i, title);
                    r_links.add(i, linkHref);
                    r_descriptions.add(i, description);
                    WOT_DOMAIN_QUERY ="";
                    try {
                        URL url_q = new URL(linkHref);
                        WOT_DOMAIN_QUERY = url_q.getHost();
                    }
                    catch (MalformedURLException mue)
                    {

                    }
                    // One host plus a slash per result, in order. A malformed link adds only the
                    // slash, so hosts a and b with a bad link between them give "a//b/", and the
                    // nth segment still matches the nth result.
                    WOT_DOMAINS += WOT_DOMAIN_QUERY + "/";
                    i++;
                }
            }
            // default
            search_results = doc.select("div.rc");
            for(Element div: search_results){
                Elements a = div.select("h3.r > a");
                linkHref = a.attr("href");
                title = a.text();
                Elements span = div.select("span.st");
                description = span.text();
                r_titles.add(i, title);
                r_links.add(i, linkHref);
                r_descriptions.add(i, description);
                WOT_DOMAIN_QUERY ="";
                try {
                    URL url_q = new URL(linkHref);
                    WOT_DOMAIN_QUERY = url_q.getHost();
                }
                catch (MalformedURLException mue)
                {

                }
                WOT_DOMAINS += WOT_DOMAIN_QUERY + "/";
                i++;
            }
            // jsoup returns "" when no element has the attribute, so without a next or previous
            // control the link is only the host prefix.
            nextLink = "https://www.google.com" + doc.select("#pnnext").attr("href");
            prevLink = "https://www.google.com" + doc.select("#pnprev").attr("href");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return WOT_DOMAINS;
    }
    private String getListData_Yahoo(String google_query) {
        String linkHref_temp, WOT_DOMAIN_QUERY, WOT_DOMAINS ="";
        String linkHref    ;
        String title;
        String description;
        try {
            Document doc = Jsoup.connect(google_query).get();
            Elements search_results = doc.select("section.dd.algo.Sr");
            int i = 0;
            for(Element div: search_results){
                Elements a = div.select("h3.title > a");
                linkHref_temp = a.attr("href");
                // Each result href is a redirect. The real target sits between /RU= and /RK, and
                // the last match wins; if nothing matches, the link stays "".
                Pattern url_pattern = Pattern.compile("\\/RU=(.*?)\\/RK");
                Matcher mc = url_pattern.matcher(linkHref_temp);
                linkHref = "";
                while(mc.find()){
                    // URLDecoder.decode declares UnsupportedEncodingException, which is an
                    // IOException, so the outer catch handles it.
                    linkHref = URLDecoder.decode(mc.group(1).trim(), "UTF-8");
                }
                title = a.text();
                Elements span = div.select("div.compText > p");
                description = span.text();
                r_titles.add(i, title);
                r_links.add(i, linkHref);
                r_descriptions.add(i, description);
                WOT_DOMAIN_QUERY ="";
                try {
                    URL url_q = new URL(linkHref);
                    WOT_DOMAIN_QUERY = url_q.getHost();
                }
                catch (MalformedURLException mue)
                {

                }
                WOT_DOMAINS += WOT_DOMAIN_QUERY + "/";
                i++;
            }
            // Everything from &b= onward is cut off the stored query, so the page offset below is
            // never added twice.
            if(search_engine_query.contains("&b=")){
                search_engine_query = search_engine_query.substring(0, search_engine_query.indexOf("&b="));
            }
            if(WOTGoogleSearchFragment.page <= 1){
                prevLink = "";
            } else {
                // The offset is the 1-based index of the first result, at ten per page. With page
                // 3, prev uses b=11 and next uses b=31; with page 1, prev is "" and next uses
                // b=11.
                prevLink = search_engine_query + "&b=" + Integer.toString((WOTGoogleSearchFragment.page - 2) * 10 + 1);
            }
            nextLink = search_engine_query + "&b=" + Integer.toString(WOTGoogleSearchFragment.page * 10 + 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return WOT_DOMAINS;
    }
    private String getListData_Bing(String google_query) {
        String WOT_DOMAIN_QUERY, WOT_DOMAINS ="";
        String linkHref    ;
        String title;
        String description;
        try {
            Document doc = Jsoup.connect(google_query).get();
            Elements search_results = doc.select("li.b_algo");
            int i = 0;
            for(Element div: search_results){
                Elements a = div.select("h2 > a");
                linkHref = a.attr("href");
                title = a.text();
                Elements span = div.select("div.b_caption > p");
                description = span.text();
                r_titles.add(i, title);
                r_links.add(i, linkHref);
                r_descriptions.add(i, description);
                WOT_DOMAIN_QUERY ="";
                try {
                    URL url_q = new URL(linkHref);
                    WOT_DOMAIN_QUERY = url_q.getHost();
                }
                catch (MalformedURLException mue)
                {

                }
                WOT_DOMAINS += WOT_DOMAIN_QUERY + "/";
                i++;
            }

            // Same scheme as YAHOO with the first parameter: on page 3, prev uses first=11 and
            // next uses first=31.
            if(search_engine_query.contains("&first=")){
                search_engine_query = search_engine_query.substring(0, search_engine_query.indexOf("&first="));
            }
            if(WOTGoogleSearchFragment.page <= 1){
                prevLink = "";
            } else {
                prevLink = search_engine_query + "&first=" + Integer.toString((WOTGoogleSearchFragment.page - 2) * 10 + 1);
            }
            nextLink = search_engine_query + "&first=" + Integer.toString(WOTGoogleSearchFragment.page * 10 + 1);


        } catch (IOException e) {
            e.printStackTrace();
        }
        return WOT_DOMAINS;
    }
    private String getListData_Yandex(String google_query) {
        String WOT_DOMAIN_QUERY, WOT_DOMAINS ="";
        String linkHref    ;
        String title;
        String description;
        try {
            Document doc = Jsoup.connect(google_query).get();
            Elements search_results = doc.select("div.serp-item_plain_yes");
            int i = 0;
            for(Element div: search_results){
                Elements a = div.select("h2.serp-item__title > a");
                linkHref = a.attr("href");
                title = a.text();
                Elements span = div.select("div.serp-item__text");
                description = span.text();
                r_titles.add(i, title);
                r_links.add(i, linkHref);
                r_descriptions.add(i, description);
                WOT_DOMAIN_QUERY ="";
                try {
                    URL url_q = new URL(linkHref);
                    WOT_DOMAIN_QUERY = url_q.getHost();
                }
                catch (MalformedURLException mue)
                {

                }
                WOT_DOMAINS += WOT_DOMAIN_QUERY + "/";
                i++;
            }

            if(search_engine_query.contains("&p=")){
                search_engine_query = search_engine_query.substring(0, search_engine_query.indexOf("&p="));
            }
            if(WOTGoogleSearchFragment.page <= 1){
                prevLink = "";
            } else {
                // The page number is used without scaling: page 3 gives p=1 for prev and p=3 for
                // next, and page 1 gives "" and p=1.
                prevLink = search_engine_query + "&p=" + Integer.toString(WOTGoogleSearchFragment.page - 2);
            }
            nextLink = search_engine_query + "&p=" + Integer.toString(WOTGoogleSearchFragment.page);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return WOT_DOMAINS;
    }
    private String getListData_Baidu(String google_query) {
        String WOT_DOMAIN_QUERY, WOT_DOMAINS ="";
        String linkHref, title, description;
        try {
            Document doc = Jsoup.connect(google_query).get();
            Elements search_results = doc.select("div.resitem");
            int i = 0;
            for(Element div: search_results){
                Elements a = div.select("a.result_title > div");
                title = a.text();
                // When the div inside the title anchor has no text, the anchor's own text is used
                // as the title.
                if(title.trim().equals(""))
                    title = div.select("a.result_title").text();
                Elements span = div.select("span.site");
                // The displayed site text is used as the link, with non-breaking spaces removed.
                linkHref = span.text().replace("\u00a0", "");
                // The scheme is added before the link is stored, so a tapped row opens in a browser.
                if(!linkHref.contains("http://") && !linkHref.contains("https://")){
                    linkHref = "http://" + linkHref;
                }
                // The two description blocks are joined with no separator, and either one may be
                // empty.
                description = div.select("div.result_title_abs").text() + div.select("div.abs").text();
                r_titles.add(i, title);
                r_links.add(i, linkHref);
                r_descriptions.add(i, description);
                WOT_DOMAIN_QUERY ="";
                try {
                    URL url_q = new URL(linkHref);
                    WOT_DOMAIN_QUERY = url_q.getHost();
                }
                catch (MalformedURLException mue)
                {

                }
                WOT_DOMAINS += WOT_DOMAIN_QUERY + "/";
                i++;
            }
            // Taken from the page as written, so the links may be relative, or "" when there is no
            // such control.
            nextLink = doc.select("a.next").attr("href");
            prevLink = doc.select("a.prev").attr("href");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return WOT_DOMAINS;
    }
}
