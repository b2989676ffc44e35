package net.bralelor.mywot;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bralelor.sqlite.WOTSqlite;
import net.bralelor.sqlite.WOTWhiteList;
import net.bralelor.sqlite.WOTWhiteListDAO;

public class MyWOTWhiteList extends QueryBaseClient {

    private Context context;
    /**
     * Set on each isWhiteList call: true when an IPv4-style address appears anywhere in the URL,
     * which skips the top-private-domain lookup.
     */
    private Boolean ipAddress = false;
    /**
     * Matched against the leading label of the top domain: "google.co.uk" yields "google".
     */
    static final String[] domainList = {"baidu", "bing", "blekko", "duckduckgo", "exalead", "gigablast", "google", "munax", "qwant", "sogou", "soso.com", "yahoo", "yandex", "youdao"};
    static final String[] strictDomainList = {"mywot.com", "longurl.org", "unshorten.it", "facebook.com", "bralelor.net", "m.facebook.com", "instagram.com"};
    String IPADDRESS_PATTERN =
            "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}"
                    + "(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";

    public MyWOTWhiteList(Context context) {
        super(context);
        this.context = context;
    }

    public Boolean isWhiteList(String url_str) {

        SharedPreferences sharedpreferences = context.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE);
        String last_visited_domain = sharedpreferences.getString("sp_last_visited_domain", "");

        // The redirect test must come first because redirect URLs also contain "twitter.com/i/",
        // which would otherwise be accepted outright.
        if (url_str.contains("twitter.com/i/redirect"))
            return false;
        else if (url_str.endsWith("twitter.com") || url_str.endsWith("twitter.com/") || url_str.contains("twitter.com/i/")) {
            return true;
        }

        String topDomainName = null;

        Pattern pattern = Pattern.compile(IPADDRESS_PATTERN);
        Matcher matcher = pattern.matcher(url_str);

        ipAddress = matcher.find();

        if (!ipAddress) {
            try {
                topDomainName = MyWOTTLD.getTopPrivateDomain(url_str);
            } catch (URISyntaxException e) {
                e.printStackTrace();
                return false;
            }
        }

        URL url = null;

        try {
            url = new URL(url_str);
        } catch (MalformedURLException e) {
            return false;
        }

        String host = url.getHost();

        // Happens when the URL holds an IP address, so the later checks use the host instead.
        if (topDomainName == null)
            topDomainName = host;

        // Shortener hosts are rejected so they reach the unshortening path.
        if (Arrays.asList(MyWOTActions.domainShortenedUrl).contains(host)) {
            return false;
        }

        if (host.equals("twitter.com") || host.equals("mobile.twitter.com")) {
            String path = Uri.parse(url_str).getPath();
            // Twitter profile URLs are compared in their encoded "_p_...twitter.com" form, the
            // same form the rating lookup uses.
            host = Twitter.encodehostname(path);
        }

        if (host.equals(last_visited_domain)) {
            return true;
        }

        // Rejected before any list that could accept it.
        if (topDomainName.equals("play.google.com")) {
            return false;
        }

        if (Arrays.asList(strictDomainList).contains(topDomainName)) {
            return true;
        }

        WOTSqlite wotSqlite = WOTSqlite.getInstance(this.context, WOTSqlite.DB_NAME, null, WOTSqlite.DB_VERSION);
        SQLiteDatabase db = wotSqlite.open();
        WOTWhiteListDAO wotWLDAO = new WOTWhiteListDAO(this.context, db);
        WOTWhiteList isWhiteListed = wotWLDAO.getWOTWhiteListByDomainName(host);

        // A table row only counts when it has a date.
        if (isWhiteListed != null && isWhiteListed.getDate() != null)
            return true;


        // Captures the letters, spaces, underscores and hyphens before the first dot of the top
        // domain and looks for them in domainList.
        Pattern trust = Pattern.compile("([a-zA-Z _-]{1,})\\..*");
        Matcher m = trust.matcher(topDomainName);

        if (m.find()) {
            String domain_w_ltd = m.group(1).trim();
            return Arrays.asList(domainList).contains(domain_w_ltd);
        }

        return false;
    }

    public static String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String domain = uri.getHost();
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

}
