/*
 * Drives the check screen of MyWOTBaseActivity under Robolectric. Each test types a site through
 * the inherited check helper and waits for the title to fill in. It then reads the drawn rating
 * images, the item texts and the Go or Quit label, clicks buttons, and inspects started intents,
 * toasts, visibility and stored cache or whitelist rows. One activity and its title view are built
 * per test instance and shared by the helpers. So checkAndWait only works while title still points
 * at the current activity's view.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.bralelor.browser.MyWOTManageBrowsers;
import net.bralelor.mywot.MyWOTBaseActivity;
import net.bralelor.mywot.MyWOTCache;
import net.bralelor.mywot.MyWOTWhiteList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J2 to J4: checking a site from the check screen, acting on the result, and its comments. */
public class CheckSiteTest extends AppTestBase {

    /**
     * Built through setup(), so the layout is inflated before the next field initializer reads the
     * title view from it; swapping these two fields would break that.
     */
    private MyWOTBaseActivity activity = Robolectric.buildActivity(MyWOTBaseActivity.class).setup().get();
    private TextView title = activity.findViewById(R.id.wot_title);

    /**
     * Clearing the title first is what makes the wait meaningful: on a reused activity the old
     * site's title would otherwise end the wait at once. The wait ends on any non-empty title, not
     * one matching text.
     */
    private void checkAndWait(String text) {
        title.setText("");
        check(activity, text);
        waitFor(() -> title.length() > 0);
    }

    /**
     * Compares resource ids rather than bitmaps by asking the shadow which drawable resource the
     * ImageView was created from.
     */
    private int drawn(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void domainIsRatedThenComesFromCache() throws Exception {
        // The first check fills the title with the bare domain, both rating circles, a confidence
        // digit per rating and the trust item text; the button reads Go for this site.
        checkAndWait("example.com");
        assertEquals("example.com", title.getText().toString());
        assertEquals(R.drawable.very_good, drawn(R.id.wot_rating_trust));
        assertEquals(R.drawable.very_good, drawn(R.id.wot_rating_child));
        assertEquals(R.drawable.number_5, drawn(R.id.wot_number_trust));
        assertEquals(R.drawable.number_4, drawn(R.id.wot_number_child));
        assertEquals("- Good site", text(R.id.wot_items_trust));
        assertEquals("Go", text(R.id.button_valid_url));

        // Waits until the result is cached with a date, because the second check inside
        // whileStandInsDown must still show the same rating with no toast.
        waitFor(() -> new MyWOTCache(activity).dealWithCacheResult("example.com").getDate() != null);
        whileStandInsDown(() -> {
            // A full URL with scheme and path reduces to the same example.com title, so it is
            // answered from the row cached just above.
            checkAndWait("http://example.com/page");
            assertEquals("example.com", title.getText().toString());
            assertEquals(R.drawable.very_good, drawn(R.id.wot_rating_trust));
            assertNull(ShadowToast.getLatestToast());
        });
    }

    @Test
    public void urlAndTwitterNameAreRated() {
        // A rating in the unsatisfied band turns the button to Quit.
        checkAndWait("https://shop.example.net/offers");
        assertEquals("shop.example.net", title.getText().toString());
        assertEquals(R.drawable.unsatisfied, drawn(R.id.wot_rating_trust));
        assertEquals("- Poor customer experience", text(R.id.wot_items_trust));
        assertEquals("Quit", text(R.id.button_valid_url));

        // A Twitter name is checked as typed and keeps its @ in the title.
        checkAndWait("@jack");
        assertEquals("@jack", title.getText().toString());
        assertEquals(R.drawable.very_good, drawn(R.id.wot_rating_trust));
        assertEquals(R.drawable.good, drawn(R.id.wot_rating_child));
    }

    @Test
    public void noUrlAndFailingWotCallGiveToasts() throws Exception {
        // Text that is not a URL is refused at once with a toast, so no wait is needed. The
        // failing call in the next step reports its toast later, so that one is polled.
        check(activity, "not a url!");
        assertEquals(activity.getString(R.string.url_error), ShadowToast.getTextOfLatestToast());

        whileStandInsDown(() -> {
            check(activity, "news.example.org");
            waitFor(() -> activity.getString(R.string.url_wot_error).equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void goOpensBrowserDirectlyOrThroughChooser() {
        installLinkApp("org.example.browser", "Example Browser", null);
        checkAndWait("example.com");
        activity.findViewById(R.id.button_valid_url).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWOTManageBrowsers.class.getName(), chooser.getComponent().getClassName());
        assertEquals("http://example.com", chooser.getStringExtra("intent_url"));

        // The preference is committed synchronously, then a new activity and title view replace
        // the fields before the next check. Go then starts the installed browser package directly
        // with the URL as data, and the check screen finishes.
        activity.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE).edit().putBoolean("sp_prompt_browser", false).commit();
        activity = Robolectric.buildActivity(MyWOTBaseActivity.class).setup().get();
        title = activity.findViewById(R.id.wot_title);
        checkAndWait("news.example.org");
        activity.findViewById(R.id.button_valid_url).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.browser", browser.getPackage());
        assertEquals("http://news.example.org", browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitTableAndWhitelistButtons() {
        // A site that ends on Quit starts nothing when the button is clicked, and the screen stays
        // open.
        checkAndWait("phishing.example.net");
        activity.findViewById(R.id.button_valid_url).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Tapping the rating panel opens the site's scorecard page through intent_url.
        activity.findViewById(R.id.wot_layout).performClick();
        Intent scorecard = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.mywot.com/en/scorecard/phishing.example.net", scorecard.getStringExtra("intent_url"));

        // The add button hides at once. The stored entry and the switch to Go happen later, so
        // both are polled. The whitelist match is checked with another path on the same host.
        View add = activity.findViewById(R.id.button_add_fav);
        add.performClick();
        assertEquals(View.GONE, add.getVisibility());
        waitFor(() -> new MyWOTWhiteList(activity).isWhiteList("https://phishing.example.net/x"));
        waitFor(() -> "Go".equals(text(R.id.button_valid_url)));
    }

    @Test
    public void commentsAreListedAndRatingsComeBack() {
        checkAndWait("example.com");
        // Comments load asynchronously into the shared list, two for this site. Showing them hides
        // the rating panel and shows the list container.
        activity.findViewById(R.id.button_show_comment).performClick();
        ListView comments = activity.findViewById(R.id.rss_list_item);
        waitFor(() -> comments.getAdapter() != null);
        assertEquals(2, comments.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.wot_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rss_list_item_container).getVisibility());

        // Going back to ratings only swaps the visibility of the two views.
        activity.findViewById(R.id.button_show_rating).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wot_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rss_list_item_container).getVisibility());
    }
}
