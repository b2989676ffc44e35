/*
 * Drives the link-catching activity with VIEW intents, the way a tapped link arrives, and checks
 * what it starts next: the browser chooser, a browser directly, or the result dialog. Each test
 * begins with two browsers installed and uses the app's preference file to set prompts and to
 * check the last visited domain. Later tests open the result dialog and the chooser themselves,
 * using the intents the catcher produced, then click their buttons and check the toasts, lists and
 * activities that follow.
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
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.bralelor.browser.MyWOTManageBrowsers;
import net.bralelor.mywot.MyWOTCatchClicks;
import net.bralelor.mywot.MyWOTDisplayResultActivity;
import net.bralelor.mywot.MyWOTWhiteList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J5 to J7: links caught from other apps, the result dialog and the browser chooser. */
public class CaughtLinksTest extends AppTestBase {

    /**
     * The same preference file the app reads, so edits made here change how the app routes the
     * next link.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE);

    /**
     * Neither browser has a host filter, so both match any http or https link and the chooser
     * lists two rows.
     */
    @Before
    public void browsers() {
        installLinkApp("org.example.browser", "Example Browser", null);
        installLinkApp("org.example.otherbrowser", "Other Browser", null);
    }

    /** Sends the link to the app as a tapped link does, and waits until it starts something. */
    private Intent tap(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest sends such links to the catcher before starting it, so a change
        // to the intent filter fails here first.
        assertEquals(MyWOTCatchClicks.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity catcher = Robolectric.buildActivity(MyWOTCatchClicks.class, view).setup().get();
        // The catcher works in the background. Waiting with peek leaves the started intent queued,
        // so the next line can still take it.
        waitFor(() -> shadowOf(catcher).peekNextStartedActivity() != null);
        return shadowOf(catcher).getNextStartedActivity();
    }

    private String toastDomain() {
        // Reads the domain from the toast's custom view, so the latest toast must have that view;
        // a toast with only text would throw here.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.domain_toast_wot_ratings)).getText().toString();
    }

    @Test
    public void whitelistedLinkOpensChooserOrBrowser() {
        // A whitelisted domain, with prompting still on, goes to the chooser with the whiteList
        // flag set.
        Intent chooser = tap("https://www.mywot.com/en/forum");
        assertEquals(MyWOTManageBrowsers.class.getName(), chooser.getComponent().getClassName());
        assertTrue(chooser.getBooleanExtra("whiteList", false));

        // With the browser prompt off, the next link goes straight to the first installed browser
        // with its address unchanged.
        prefs.edit().putBoolean("sp_prompt_browser", false).commit();
        Intent browser = tap("https://www.google.com/search?q=x");
        assertEquals("org.example.browser", browser.getPackage());
        assertEquals("https://www.google.com/search?q=x", browser.getDataString());
    }

    @Test
    public void shortLinkIsExpandedRatedAndOpened() {
        // The short link is expanded, and the site it leads to is rated into the result dialog,
        // which receives the expanded address as service_url.
        Intent chooser = tap("https://bit.ly/chain");
        assertEquals(MyWOTDisplayResultActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals("https://shop.example.net/offers", chooser.getStringExtra("service_url"));

        Intent allowed = tap("https://bit.ly/ex1");
        assertEquals(MyWOTManageBrowsers.class.getName(), allowed.getComponent().getClassName());
        assertEquals("https://example.com/welcome", allowed.getStringExtra("intent_url"));
        // An allowed site also shows a rating toast and records its host as the last visited
        // domain.
        assertEquals("example.com", toastDomain());
        assertEquals("example.com", prefs.getString("sp_last_visited_domain", null));
    }

    @Test
    public void twitterRedirectIsDecodedAndRated() {
        prefs.edit().putBoolean("sp_prompt_browser", false).commit();
        // The url parameter of the redirect is percent-decoded, and the user page it names is
        // rated and shown in the toast as an at-sign handle.
        Intent browser = tap("https://twitter.com/i/redirect?url=https%3A%2F%2Ftwitter.com%2Fintent%2Fuser%3Fscreen_name%3Djack");
        assertEquals("org.example.browser", browser.getPackage());
        assertEquals("@jack", toastDomain());
    }

    @Test
    public void blockedAndPartlyUnknownSitesOpenResultDialog() {
        // Seeds a last visited domain and turns notifications off, so the blocked site has to
        // clear the domain and must show no toast.
        prefs.edit().putString("sp_last_visited_domain", "news.example.org").putBoolean("sp_disable_notifications", true).commit();
        Intent blocked = tap("https://phishing.example.net/login");
        assertEquals(MyWOTDisplayResultActivity.class.getName(), blocked.getComponent().getClassName());
        // The default of 0 here means a missing trust extra fails the check rather than passing
        // silently.
        assertEquals(5, blocked.getIntExtra("rating_trust", 0));
        assertEquals("", prefs.getString("sp_last_visited_domain", null));
        assertNull(ShadowToast.getLatestToast());

        Intent partly = tap("https://partial.example.com/");
        assertEquals(MyWOTDisplayResultActivity.class.getName(), partly.getComponent().getClassName());
        // A site without a child rating carries -1 in the extra instead of leaving it out, which
        // the default of 0 would expose.
        assertEquals(-1, partly.getIntExtra("rating_child", 0));
    }

    @Test
    public void failingWotCallGivesErrorAndFinishes() throws Exception {
        // With the servers stopped the rating call fails, so the catcher shows the error toast and
        // finishes itself.
        whileStandInsDown(() -> {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example.org/"));
            Activity catcher = Robolectric.buildActivity(MyWOTCatchClicks.class, view).setup().get();
            waitFor(catcher::isFinishing);
            assertEquals(catcher.getString(R.string.url_wot_error), ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void resultDialogDrawsExtrasAndActs() {
        Intent blocked = tap("https://phishing.example.net/login");
        // Opens the dialog with the exact intent the catcher produced, so it draws from real
        // extras.
        Activity dialog = Robolectric.buildActivity(MyWOTDisplayResultActivity.class, blocked).setup().get();
        assertEquals("phishing.example.net", ((TextView) dialog.findViewById(R.id.wot_title)).getText().toString());
        assertEquals(R.drawable.very_poor, shadowOf(((ImageView) dialog.findViewById(R.id.wot_rating_child)).getDrawable()).getCreatedFromResId());
        assertEquals("Quit", ((TextView) dialog.findViewById(R.id.button_valid_url)).getText().toString());

        // Tapping the rating area starts an activity whose intent_url is the site's scorecard
        // page.
        dialog.findViewById(R.id.wot_layout).performClick();
        assertEquals("https://www.mywot.com/en/scorecard/phishing.example.net",
                shadowOf(dialog).getNextStartedActivity().getStringExtra("intent_url"));

        dialog.findViewById(R.id.button_show_comment).performClick();
        ListView comments = dialog.findViewById(R.id.rss_list_item);
        // Comments load in the background and the list has no adapter until they arrive, which is
        // why the adapter is checked for null first.
        waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);

        dialog.findViewById(R.id.button_add_fav).performClick();
        // Adding a favourite whitelists the host, so a different path on the same host counts as
        // whitelisted.
        waitFor(() -> new MyWOTWhiteList(dialog).isWhiteList("https://phishing.example.net/x"));

        dialog.findViewById(R.id.button_close).performClick();
        assertTrue(dialog.isFinishing());

        // Started without extras, the dialog has nothing to show and finishes at once.
        Activity empty = Robolectric.buildActivity(MyWOTDisplayResultActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void chooserListsAppsAndLaunchesPick() {
        // High trust and child ratings with prompting on show the rating header above the browser
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWOTManageBrowsers.class)
                .putExtra("intent_url", "https://example.com/").putExtra("rating_trust", 93).putExtra("rating_child", 88);
        Activity chooser = Robolectric.buildActivity(MyWOTManageBrowsers.class, intent).setup().get();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.wot_promt_rating).getVisibility());
        assertEquals("example.com", ((TextView) chooser.findViewById(R.id.wot_promt_domain)).getText().toString());
        ListView list = chooser.findViewById(R.id.lv_browser_prompt);
        // Exactly the two browsers installed by the before method.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Other Browser", ((TextView) row.findViewById(R.id.browser_name)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.browser_icon)).getDrawable() != null);

        // Picking the second row saves its package as the temporary browser, launches that package
        // and closes the chooser.
        list.performItemClick(row, 1, 1);
        assertEquals("org.example.otherbrowser", prefs.getString("sp_temp_browser", null));
        Intent launched = shadowOf(chooser).getNextStartedActivity();
        assertEquals("org.example.otherbrowser", launched.getPackage());
        assertTrue(chooser.isFinishing());

        // Copies the intent and adds the whitelist flag, which hides the rating header.
        Intent whitelisted = new Intent(intent).putExtra("whiteList", true);
        Activity plain = Robolectric.buildActivity(MyWOTManageBrowsers.class, whitelisted).setup().get();
        assertEquals(View.GONE, plain.findViewById(R.id.wot_promt_rating).getVisibility());
    }

    @Test
    public void appClaimingTheLinkOpensAtOnce() {
        // An app whose filter claims only this host becomes the one that opens the scorecard page.
        installLinkApp("org.example.forum", "Forum App", "www.mywot.com");
        Intent blocked = tap("https://phishing.example.net/login");
        Activity dialog = Robolectric.buildActivity(MyWOTDisplayResultActivity.class, blocked).setup().get();
        dialog.findViewById(R.id.wot_layout).performClick();
        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        // The extra defaults to true here, so reading false proves the dialog set it explicitly to
        // skip the prompt.
        assertFalse(chooser.getBooleanExtra("prompt_new_app", true));

        ActivityController<MyWOTManageBrowsers> manage = Robolectric.buildActivity(MyWOTManageBrowsers.class, chooser).setup();
        Intent launched = shadowOf(manage.get()).getNextStartedActivity();
        assertEquals("org.example.forum", launched.getPackage());
        assertEquals("https://www.mywot.com/en/scorecard/phishing.example.net", launched.getDataString());
        // Cycling the activity back to resumed must not launch the app a second time.
        manage.pause().stop().restart().start().resume();
        assertNull(shadowOf(manage.get()).getNextStartedActivity());
    }
}
