package net.bralelor.mywot;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;

import net.bralelor.services.BrowsersHistory;
import net.bralelor.unshortener.UnshortMeQuery;

import org.json.JSONException;

public class MyWOTActions extends QueryBaseClient {

    private Boolean needToBeUnshortened = false;
    private Activity activity;

    public static final String[] domainShortenedUrl = {"sq.com", "abcn.ws", "aol.it", "apne.ws", "bbc.in", "bit.ly", "bitly.com", "bzfd.it", "clck.ru", "cs.pn", "d3w.io", "dlvr.it", "eca.sh", "engt.co", "es.pn", "exm.nr", "f.ast.ly", "fa.by", "flpbd.it", "gd.is", "goo.gl", "gu.com", "ht.ly", "huff.to", "ind.pn", "is.gd", "j.mp", "lat.ms", "lnkd.in", "migre.me", "n.pr", "nblo.gs", "nyr.kr", "nyti.ms", "on.cnn.com", "on.mash.to", "on.msnbc.com", "ow.ly", "pep.si", "ping.fm", "politi.co", "post.ly", "rww.to", "su.pr", "t.co", "tcrn.ch", "tgr.ph", "thkpr.gs", "tiny.ly", "tinyurl.com", "tl.gd", "tldr.us", "tr.im", "usat.me", "wapo.st", "wp.me", "x.co", "yhoo.it"};

    public MyWOTActions(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void WOTQuery(String url_query) {

        // Stays null when the URL cannot be parsed as a URI; the flag is then left as it is and,
        // if false, the URL goes straight to MyWOTCallService.
        String topMainDomain = null;

        try {
            topMainDomain = MyWOTWhiteList.getDomainName(url_query);

            if (topMainDomain != null) {
                if (Arrays.asList(domainShortenedUrl).contains(topMainDomain))
                    needToBeUnshortened = true;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (needToBeUnshortened) {

            // t.co redirect links carry their target in the query string, so the target is what
            // gets unshortened.
            if (topMainDomain != null && topMainDomain.equals("t.co")) {
                try {
                    URL url = new URL(url_query);
                    if (url.getPath().contains("redirect")) {
                        // The target URL is the value of the first query parameter
                        String[] params = url.getQuery().split("&");
                        try {
                            // Takes the text after the first "=" of the first parameter and
                            // URL-decodes it: a query "u=a%2Fb&x=1" gives "a/b".
                            url_query = URLDecoder.decode(params[0].split("=")[1], "UTF-8");
                        } catch (UnsupportedEncodingException e) {

                        }
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            try {
                UnshortMeQuery queryUnshortMe = new UnshortMeQuery(activity, url_query);
                queryUnshortMe.getUnshortenedService(url_query);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            MyWOTCallService(activity, url_query);

        }
    }

    public void MyWOTCallService(Activity activity, String url_str) {

        // Stays null if MyWOTTLD.isValidUrl rejects the URL or it fails to parse, which ends in
        // the error toast below.
        String WOT_DOMAIN_QUERY = null;

        if (MyWOTTLD.isValidUrl(url_str)) {
            try {

                URL url = new URL(url_str);
                WOT_DOMAIN_QUERY = url.getHost();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // Twitter /i/redirect links wrap another URL in their first query parameter, and the
            // rated host comes from the screen name inside it.
            if (WOT_DOMAIN_QUERY != null && WOT_DOMAIN_QUERY.equals("twitter.com")) {
                try {

                    URL url_tmp = new URL(url_str);
                    if (url_tmp.getPath().contains("/i/redirect")) {

                        String[] params = url_tmp.getQuery().split("&");
                        String url_str_tmp = "";

                        try {
                            url_str_tmp = URLDecoder.decode(params[0].split("=")[1], "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                        }

                        // The first "&" piece containing "screen_name" supplies the name: for an
                        // inner query "screen_name=bob", the text after "=" is "bob", and
                        // encodehostname turns it into "_p_" plus its lowercase Base32 form plus
                        // ".twitter.com".
                        params = url_str_tmp.split("&");
                        for (int i = 0; i < params.length; i++) {
                            if (params[i].contains("screen_name")) {
                                try {
                                    WOT_DOMAIN_QUERY = Twitter.encodehostname(URLDecoder.decode(params[i], "UTF-8").split("=")[1]);
                                } catch (UnsupportedEncodingException e) {
                                }
                                break;
                            }

                        }

                        // Still "twitter.com" means no screen name was found, so the inner URL's
                        // path is encoded instead; "/bob/status/1" yields the host for "bob".
                        if (WOT_DOMAIN_QUERY.equals("twitter.com")) {
                            URL url = new URL(url_str_tmp);
                            WOT_DOMAIN_QUERY = Twitter.encodehostname(url.getPath());
                        }


                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

        }

        // A JSONException from the rating service and a missing host both end in the same error
        // toast.
        if (WOT_DOMAIN_QUERY != null) {
            try {
                BrowsersHistory browsersHistory = new BrowsersHistory(activity, true);
                browsersHistory.getRatingService(WOT_DOMAIN_QUERY, url_str);

            } catch (JSONException e) {
                new QueryBaseClient(activity).errorWOT();
                e.printStackTrace();
            }
        } else {
            new QueryBaseClient(activity).errorWOT();
        }

    }
}
