/*
 * Checks, one at a time, the rules under site checking and link catching. These are the Go or Quit
 * decision from rating extras, the mapping of ratings and confidences to drawables, and the
 * ratings cache's insert, update and expiry. They also cover list and string conversion, Twitter
 * names, the ordered whitelist checks, domain extraction, and how caught links are decoded and
 * expanded. The context and an open database handle are shared fields, and the cache test ages
 * rows by writing the DATE column through that handle. Dialogs and the catcher activity are built
 * from intents shaped like the ones a caught link supplies.
 */
package net.bralelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import net.bralelor.asynctask.ManageRatingsAsyncTask;
import net.bralelor.mywot.MyWOTBaseActivity;
import net.bralelor.mywot.MyWOTCache;
import net.bralelor.mywot.MyWOTCatchClicks;
import net.bralelor.mywot.MyWOTClientQuery;
import net.bralelor.mywot.MyWOTDisplayResultActivity;
import net.bralelor.mywot.MyWOTTLD;
import net.bralelor.mywot.MyWOTWhiteList;
import net.bralelor.mywot.Twitter;
import net.bralelor.sqlite.WOTRatings;
import net.bralelor.sqlite.WOTRatingsDAO;
import net.bralelor.sqlite.WOTSqlite;
import net.bralelor.sqlite.WOTWhiteListDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules that checking sites and catching links rest on. */
public class RulesTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Opens the app's shared database through WOTSqlite.getInstance, so the DAOs here and the app
     * code read the same tables.
     */
    private final SQLiteDatabase db = WOTSqlite.getInstance(context, WOTSqlite.DB_NAME, null, WOTSqlite.DB_VERSION).open();

    /** Draws the result dialog for these ratings, as a caught link does, and returns its button text. */
    private String button(int trust, int child) {
        // Confidences and URL stay fixed, so only the two ratings vary between calls.
        Intent intent = new Intent(context, MyWOTDisplayResultActivity.class)
                .putExtra("rating_trust", trust).putExtra("rating_child", child).putExtra("conf_trust", 30).putExtra("conf_child", 40)
                .putExtra("service_url", "https://example.com/").putExtra("domain_string", "example.com");
        Activity dialog = Robolectric.buildActivity(MyWOTDisplayResultActivity.class, intent).setup().get();
        return ((TextView) dialog.findViewById(R.id.button_valid_url)).getText().toString();
    }

    @Test
    public void allowRuleNeedsBothMinimumsOrBothUnknown() {
        // With default preferences, 60 on both gives Go, and 59 on either side gives Quit. Both -1
        // counts as unknown and passes, but one -1 beside 90 fails.
        assertEquals("Go", button(60, 60));
        assertEquals("Quit", button(59, 90));
        assertEquals("Quit", button(90, 59));
        assertEquals("Go", button(-1, -1));
        assertEquals("Quit", button(90, -1));
        // After sp_block_unknown is committed, the both-unknown pair that passed above is refused
        // as well.
        context.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE).edit().putBoolean("sp_block_unknown", true).commit();
        assertEquals("Quit", button(-1, -1));
    }

    @Test
    public void ratingAndConfidenceBuckets() {
        ImageView view = new ImageView(context);
        // Pairs sit on each boundary of the 20-point steps: 0 to 19 very poor, 20 to 39 poor, 40
        // to 59 unsatisfied, 60 to 79 good, 80 to 100 very good. Both -1 and 101 fall outside and
        // draw unknown.
        int[] ratings = {-1, 0, 19, 20, 39, 40, 59, 60, 79, 80, 100, 101};
        int[] circles = {R.drawable.unknown, R.drawable.very_poor, R.drawable.very_poor, R.drawable.poor, R.drawable.poor,
                R.drawable.unsatisfied, R.drawable.unsatisfied, R.drawable.good, R.drawable.good, R.drawable.very_good,
                R.drawable.very_good, R.drawable.unknown};
        // getCircle is static and draws into the given view. The instance is only needed for
        // getCircleSmall, which returns a small resource id instead of drawing.
        MyWOTClientQuery query = new MyWOTClientQuery(context, "https://example.com/");
        for (int i = 0; i < ratings.length; i++) {
            MyWOTClientQuery.getCircle(ratings[i], view);
            assertEquals("rating " + ratings[i], circles[i], shadowOf(view.getDrawable()).getCreatedFromResId());
        }
        assertEquals(R.drawable.good_s, query.getCircleSmall(60));
        assertEquals(R.drawable.unknown_s, query.getCircleSmall(-1));

        // Confidence 40 draws number_4 and 41 draws number_5, so the digit steps up just past 40.
        Intent intent = new Intent(context, MyWOTDisplayResultActivity.class).putExtra("rating_trust", 90).putExtra("rating_child", 90)
                .putExtra("conf_trust", 40).putExtra("conf_child", 41).putExtra("service_url", "https://example.com/");
        Activity dialog = Robolectric.buildActivity(MyWOTDisplayResultActivity.class, intent).setup().get();
        assertEquals(R.drawable.number_4, shadowOf(((ImageView) dialog.findViewById(R.id.wot_number_trust)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.number_5, shadowOf(((ImageView) dialog.findViewById(R.id.wot_number_child)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cacheUpsertsAndExpiresByHours() {
        WOTRatingsDAO dao = new WOTRatingsDAO(context, db);
        // A date 30 hours back, formatted the way the cache stores dates, is older than the
        // 24-hour limit given to each insert below.
        String old = new MyWOTCache(context).dateToString(new Date(System.currentTimeMillis() - 30 * 3600 * 1000L));
        // Runnable::run runs each task on this thread, so it is finished before the next line.
        // Inserting over a fresh row keeps the first values: trust stays 10, not 50.
        new ManageRatingsAsyncTask(context, ManageRatingsAsyncTask.ACTION_INSERT, new WOTRatings("a.com", 10, 20, 5, 6, "101", ""), 24).executeOnExecutor(Runnable::run);
        new ManageRatingsAsyncTask(context, ManageRatingsAsyncTask.ACTION_INSERT, new WOTRatings("a.com", 50, 60, 5, 6, "", ""), 24).executeOnExecutor(Runnable::run);
        assertEquals(10, dao.getWOTRatingsByDomainName("a.com").getTrustworthiness());

        // Once the row is aged past 24 hours, the next insert updates it in place. The trust, the
        // child items and the date are all new, and the table still holds one row.
        db.execSQL("UPDATE WOT_RATINGS SET DATE = ?", new Object[]{old});
        new ManageRatingsAsyncTask(context, ManageRatingsAsyncTask.ACTION_INSERT, new WOTRatings("a.com", 70, 80, 5, 6, "", "401"), 24).executeOnExecutor(Runnable::run);
        WOTRatings updated = dao.getWOTRatingsByDomainName("a.com");
        assertEquals(70, updated.getTrustworthiness());
        assertEquals("401", updated.getChildSafetyItems());
        assertTrue(updated.getDate().compareTo(old) > 0);
        assertEquals(1, db.rawQuery("SELECT * FROM WOT_RATINGS", null).getCount());

        // Only a.com is aged while b.com keeps the current date. Starting the main activity then
        // purges expired rows, so a.com's lookup comes back without a date while b.com keeps its
        // trust value.
        dao.insertDomain(new WOTRatings("b.com", 1, 2, 3, 4, "", ""));
        db.execSQL("UPDATE WOT_RATINGS SET DATE = ? WHERE DOMAIN = ?", new Object[]{old, "a.com"});
        Robolectric.buildActivity(MyWOTBaseActivity.class).setup();
        waitFor(() -> dao.getWOTRatingsByDomainName("a.com").getDate() == null);
        assertEquals(1, dao.getWOTRatingsByDomainName("b.com").getTrustworthiness());
    }

    @Test
    public void listAndStringConversion() {
        // Integers join with commas and no spaces, and an empty list gives an empty string. Empty
        // and null strings both parse to an empty list.
        assertEquals("3,14", MyWOTCache.listToStringConversion(Arrays.asList(3, 14)));
        assertEquals("", MyWOTCache.listToStringConversion(Collections.<Integer>emptyList()));
        assertEquals(Arrays.asList(3, 14), MyWOTCache.StringToListConversion("3,14"));
        assertTrue(MyWOTCache.StringToListConversion("").isEmpty());
        assertTrue(MyWOTCache.StringToListConversion(null).isEmpty());
    }

    @Test
    public void twitterNamesAndHosts() {
        // A leading @ is allowed, as are letters, digits and underscores. A hyphen is refused, and
        // so is the 16-letter name.
        assertTrue(Twitter.isTwitterName("@jack"));
        assertTrue(Twitter.isTwitterName("a_b_1"));
        assertFalse(Twitter.isTwitterName("a-b"));
        assertFalse(Twitter.isTwitterName("abcdefghijklmnop"));
        // A name, or the first segment of a profile path, maps to a subdomain of twitter.com. An
        // /i/ path and null fall back to bare twitter.com. getTwitterName turns the subdomain back
        // into the name and returns other hosts unchanged.
        assertEquals("_p_njqwg2y.twitter.com", Twitter.encodehostname("@jack"));
        assertEquals("_p_njqwg2y.twitter.com", Twitter.encodehostname("/jack/status/1"));
        assertEquals("twitter.com", Twitter.encodehostname("/i/web/status/1"));
        assertEquals("twitter.com", Twitter.encodehostname(null));
        assertEquals("@jack", Twitter.getTwitterName("_p_njqwg2y.twitter.com"));
        assertEquals("mobile.twitter.com", Twitter.getTwitterName("mobile.twitter.com"));
    }

    @Test
    public void whitelistChecksRunInOrder() {
        // bit.ly and play.google.com are stored yet refused below, so the checks that refuse them
        // run before the stored-list lookup. Twitter redirects, private addresses and invalid text
        // are refused too. The last visited domain, the listed social and search sites, and stored
        // shop.example.net pass, while unstored phishing.example.net does not.
        WOTWhiteListDAO stored = new WOTWhiteListDAO(context, db);
        stored.insertDomain("shop.example.net", 0);
        stored.insertDomain("bit.ly", 0);
        stored.insertDomain("play.google.com", 0);
        context.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE).edit().putString("sp_last_visited_domain", "news.example.org").commit();
        MyWOTWhiteList whiteList = new MyWOTWhiteList(context);
        assertFalse(whiteList.isWhiteList("https://twitter.com/i/redirect?url=https%3A%2F%2Fexample.com"));
        assertTrue(whiteList.isWhiteList("https://twitter.com/"));
        assertTrue(whiteList.isWhiteList("https://twitter.com/i/web"));
        assertFalse(whiteList.isWhiteList("http://192.168.1.20/login"));
        assertFalse(whiteList.isWhiteList("https://bit.ly/ex1"));
        assertTrue(whiteList.isWhiteList("https://news.example.org/today"));
        assertFalse(whiteList.isWhiteList("https://play.google.com/store"));
        assertTrue(whiteList.isWhiteList("https://m.facebook.com/page"));
        assertTrue(whiteList.isWhiteList("https://shop.example.net/offers"));
        assertTrue(whiteList.isWhiteList("https://www.google.co.uk/search?q=x"));
        assertTrue(whiteList.isWhiteList("https://duckduckgo.com/?q=x"));
        assertFalse(whiteList.isWhiteList("https://phishing.example.net/"));
        assertFalse(whiteList.isWhiteList("not a url"));
    }

    @Test
    public void topPrivateDomainAndValidUrl() throws Exception {
        assertEquals("play.google.com", MyWOTTLD.getTopPrivateDomain("https://play.google.com/x"));
        assertEquals("google.co.uk", MyWOTTLD.getTopPrivateDomain("http://www.google.co.uk"));
        assertNull(MyWOTTLD.getTopPrivateDomain("mailto:someone@example.com"));
        assertTrue(MyWOTTLD.isValidUrl("http://example.com/a?b=c"));
        // A space in the host makes the URL invalid, and null is refused without throwing.
        assertFalse(MyWOTTLD.isValidUrl("http://not a url!"));
        assertFalse(MyWOTTLD.isValidUrl(null));
    }

    @Test
    public void actionsUnshortenAndDecodeRedirects() {
        // Each tap launches MyWOTCatchClicks with a VIEW intent. A t.co redirect is decoded, and
        // the bit.ly link inside it is expanded further before hand-off. A plain t.co link is
        // expanded to its target.
        installLinkApp("org.example.browser", "Example Browser", null);
        assertEquals("https://example.com/welcome", tap("https://t.co/redirect?url=https%3A%2F%2Fbit.ly%2Fex1").getStringExtra("intent_url"));
        assertEquals("https://news.example.org/today", tap("https://t.co/news1").getStringExtra("intent_url"));
        // A redirect to a Twitter profile is handed on unchanged but stores the Twitter name as
        // the last visited domain.
        Intent twitter = tap("https://twitter.com/i/redirect?url=https%3A%2F%2Ftwitter.com%2Fjack");
        assertEquals("https://twitter.com/i/redirect?url=https%3A%2F%2Ftwitter.com%2Fjack", twitter.getStringExtra("intent_url"));
        assertEquals("@jack", context.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE).getString("sp_last_visited_domain", null));
        // A short link that cannot be expanded is handed on as it came.
        Intent unknown = tap("https://bit.ly/unknown");
        assertEquals("https://bit.ly/unknown", unknown.getStringExtra("intent_url"));
    }

    private Intent tap(String link) {
        Activity catcher = Robolectric.buildActivity(MyWOTCatchClicks.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // Peeking waits without consuming the started intent, so the next call can still return
        // it.
        waitFor(() -> shadowOf(catcher).peekNextStartedActivity() != null);
        return shadowOf(catcher).getNextStartedActivity();
    }
}
