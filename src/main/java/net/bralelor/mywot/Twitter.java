/*
 * Maps Twitter profile names to synthetic host names and back so they can be rated like domains.
 * encodehostname encodes the first path segment that is a valid screen name (1 to 15 letters,
 * digits or underscores, "@" ignored) as "_p_" plus lowercase Base32 plus ".twitter.com". It
 * returns plain "twitter.com" otherwise. getTwitterName drops that prefix, decodes the name and
 * prepends "@".
 */
package net.bralelor.mywot;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Twitter {

    public static String encodehostname(String path) {

        String host = "twitter.com";

        if (path == null || path.contains("/i/" ))
            return host;

        String[] pt = path.split("/");

        int i;
        // "/bob/status/1" splits into "", "bob", "status" and "1"; the empty first piece fails and
        // the loop stops at "bob".
        for (i = 0; i < pt.length; i++) {
            path = pt[i];
            if (isTwitterName(pt[i]))
                break;
        }

        if (i != pt.length) {

            path = path.replace("\\","");
            path = path.replace("@","");

            if (path == null || path.length() == 0 || !isTwitterName(path)) {
                return host;
            }

            String encoded = Base32.encode(path.getBytes()).toLowerCase();
            host = "_p_" + encoded + "." + host;

        }

        return host;

    }

    public static String getTwitterName(String domain) {

        if (domain.equals("twitter.com") || domain.equals("mobile.twitter.com"))
            return domain;

        String[] p = domain.split("\\.");
        String name = p[0].substring(3, p[0].length());

        domain = "@" + new String(Base32.decode(name));

        return domain;
    }

    public static Boolean isTwitterName(final String name) {

        if (name == null)
            return false;

        final String TWITTER_PREFIX = "@";
        final String SCREENNAME_PATTERN = "^[a-zA-Z0-9_]{1,15}$";

        String s = name.replace(TWITTER_PREFIX, "");

        Pattern pattern = Pattern.compile(SCREENNAME_PATTERN);
        Matcher matcher = pattern.matcher(s);

        return matcher.find();

    }

}
