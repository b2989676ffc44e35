package net.bralelor.mywot;

import android.util.Patterns;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * URL checks shared by the rating and whitelist code.
 */
public class MyWOTTLD {

    public static boolean isValidUrl(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * The URL's host without a leading "www.", or null when the URL has no host.
     */
    public static String getTopPrivateDomain(String url) throws URISyntaxException {
        if (new URI(url).getHost() == null)
            return null;
        return MyWOTWhiteList.getDomainName(url);
    }
}
