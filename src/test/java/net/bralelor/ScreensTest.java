/*
 * Walks through the drawer screens of one MyWOTBaseActivity built per test instance. These are the
 * stored whitelist with its filter, clear and delete controls, the settings spinners and toggles
 * with the preferences they write, the about logos and the forum threads. The pick helper opens a
 * drawer item and waits until a view of that screen exists. The select helper sets a spinner and
 * calls its listener directly, so the stored value can be checked on the next line. Preferences
 * are read from the MyWOT_prefs file the app writes. Background work is awaited by polling adapter
 * counts, task counts or dialog state.
 */
package net.bralelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.concurrent.ThreadPoolExecutor;

import net.bralelor.browser.MyWOTManageBrowsers;
import net.bralelor.mywot.MyWOTBaseActivity;
import net.bralelor.mywot.QueryBaseClient;
import net.bralelor.rss.RSSItem;
import net.bralelor.sqlite.WOTSqlite;
import net.bralelor.sqlite.WOTWhiteListDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10 to J13: the whitelist, settings, about and forum screens. */
public class ScreensTest extends AppTestBase {

    private final MyWOTBaseActivity activity = Robolectric.buildActivity(MyWOTBaseActivity.class).setup().get();
    private final SharedPreferences prefs = activity.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE);

    private void pick(int item, int view) {
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(item);
        waitFor(() -> activity.findViewById(view) != null);
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void whitelistListsFiltersClearsAndDeletes() {
        // Three entries are stored before the screen opens. Row 1 is news.example.org, which fits
        // both insertion and alphabetical order.
        WOTWhiteListDAO dao = new WOTWhiteListDAO(activity, WOTSqlite.getInstance(activity, WOTSqlite.DB_NAME, null, WOTSqlite.DB_VERSION).open());
        dao.insertDomain("example.com", 0);
        dao.insertDomain("news.example.org", 0);
        dao.insertDomain("wikipedia.org", 0);
        pick(2, R.id.lv_whitelist);
        ListView list = activity.findViewById(R.id.lv_whitelist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("news.example.org", row(list, 1, R.id.whitelist_domain));
        assertFalse(row(list, 1, R.id.whitelist_date).isEmpty());

        // news.example.org also contains a w yet is dropped, so the filter matches the start of
        // the domain, and only wikipedia.org is left.
        EditText filter = activity.findViewById(R.id.searchfield_whitelist);
        filter.setText("w");
        filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("wikipedia.org", row(list, 0, R.id.whitelist_domain));

        // A touch released one pixel inside the field's right edge empties the filter, and the
        // full list of 3 returns.
        long now = SystemClock.uptimeMillis();
        filter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, filter.getRight() - 1, 5, 0));
        assertEquals("", filter.getText().toString());
        waitFor(() -> list.getAdapter().getCount() == 3);

        // Deletions run on the AsyncTask pool, so the completed count is sampled before two clicks
        // on row 0's delete view. Both clicks target example.com, and once both tasks finish and
        // the main looper idles, the list has 2 rows, not 1. The stored entry is gone.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = tasks.getCompletedTaskCount();
        View delete = list.getAdapter().getView(0, null, list).findViewById(R.id.whitelist_delete);
        delete.performClick();
        delete.performClick();
        waitFor(() -> tasks.getCompletedTaskCount() >= done + 2 && list.getAdapter().getCount() < 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("news.example.org", row(list, 0, R.id.whitelist_domain));
        assertNull(dao.getWOTWhiteListByDomainName("example.com").getDate());
    }

    @Test
    public void settingsStoreEachChoiceWithItsEffect() {
        installLinkApp("org.example.browser", "Example Browser", null);
        installLinkApp("org.example.otherbrowser", "Other Browser", null);
        // Drawer item 4 opens settings, where the trust spinner starts on the good label. Position
        // 5 stores 80 and redraws the preview circle as very good. Child position 0 stores -1.
        pick(4, R.id.wot_trust_spinner);
        Spinner trust = activity.findViewById(R.id.wot_trust_spinner);
        assertEquals(activity.getString(R.string.rat_good), trust.getSelectedItem());
        select(trust, 5);
        assertEquals(80, prefs.getInt("sp_min_trust", 0));
        assertEquals(R.drawable.very_good, shadowOf(((ImageView) activity.findViewById(R.id.wot_rating_trust)).getDrawable()).getCreatedFromResId());
        select((Spinner) activity.findViewById(R.id.wot_child_spinner), 0);
        assertEquals(-1, prefs.getInt("sp_min_child", 0));

        // Engine position 2 stores YAHOO and renames drawer item 1 to match.
        select((Spinner) activity.findViewById(R.id.wot_search_engine), 2);
        assertEquals("YAHOO", prefs.getString("sp_search_engine", null));
        assertEquals("Safe search / YAHOO", ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter().getItem(1));

        activity.findViewById(R.id.block_unknown_sets).performClick();
        assertTrue(prefs.getBoolean("sp_block_unknown", false));

        // The browser spinner stays disabled while the prompt is on. Turning the prompt off
        // enables it, and position 1 stores the second installed package and shows its icon.
        Spinner browsers = activity.findViewById(R.id.wot_browser_spinner);
        assertFalse(browsers.isEnabled());
        activity.findViewById(R.id.disable_browser_promt).performClick();
        assertFalse(prefs.getBoolean("sp_prompt_browser", true));
        assertTrue(browsers.isEnabled());
        select(browsers, 1);
        assertEquals("org.example.otherbrowser", prefs.getString("sp_default_browser", null));
        assertTrue(((ImageView) activity.findViewById(R.id.wot_browser_icon)).getDrawable() != null);

        // With notifications disabled, errorWOT shows no toast.
        activity.findViewById(R.id.disable_notification_sets).performClick();
        assertTrue(prefs.getBoolean("sp_disable_notifications", false));
        new QueryBaseClient(activity).errorWOT();
        assertNull(ShadowToast.getLatestToast());

        // Clearing the default browser first asks for confirmation, and the positive button closes
        // the dialog.
        activity.findViewById(R.id.button_clear_default).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_clear_title), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void aboutLogosOpenTheirSites() {
        // With the prompt on, the logo opens the chooser. The preference is changed after this
        // screen was built and still takes effect on the next click, which then starts the browser
        // package directly with the site as data.
        installLinkApp("org.example.browser", "Example Browser", null);
        pick(5, R.id.logo_wot_site);
        activity.findViewById(R.id.logo_wot_site).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWOTManageBrowsers.class.getName(), chooser.getComponent().getClassName());
        assertEquals("https://www.mywot.com/", chooser.getStringExtra("intent_url"));

        prefs.edit().putBoolean("sp_prompt_browser", false).commit();
        activity.findViewById(R.id.logo_unshorten_site).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.browser", browser.getPackage());
        assertEquals("http://longurl.org/", browser.getDataString());
    }

    @Test
    public void forumListsThreadsAndOpensOne() {
        // Drawer item 3 opens the forum, where each thread row shows title, creator and link.
        pick(3, R.id.rss_list_item);
        ListView threads = activity.findViewById(R.id.rss_list_item);
        waitFor(() -> threads.getAdapter() != null);
        assertEquals(2, threads.getAdapter().getCount());
        View first = threads.getAdapter().getView(0, null, threads);
        assertEquals("Is shop.example.net a scam?", ((TextView) first.findViewById(R.id.rss_title)).getText().toString());
        assertEquals("dave", ((TextView) first.findViewById(R.id.rss_creator)).getText().toString());
        assertEquals("https://www.mywot.com/en/forum/501", ((TextView) first.findViewById(R.id.rss_link)).getText().toString());

        // Opening a thread puts a new list view in place, so the wait compares against the old
        // one.
        first.performClick();
        waitFor(() -> activity.findViewById(R.id.rss_list_item) != threads);
        ListView posts = activity.findViewById(R.id.rss_list_item);
        waitFor(() -> posts.getAdapter() != null);
        assertEquals(3, posts.getAdapter().getCount());
        // Passing the thread row as convertView checks that a recycled row is re-bound as a post,
        // with the next-page control hidden and wrap-content height. Item 1 is a permalink, and
        // item 2 has an empty creator.
        View post = posts.getAdapter().getView(1, first, posts);
        assertEquals("grace", ((TextView) post.findViewById(R.id.rss_creator)).getText().toString());
        assertEquals(View.GONE, post.findViewById(R.id.next_page).getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, post.getLayoutParams().height);
        assertTrue(((RSSItem) posts.getAdapter().getItem(1)).getPermalink());
        assertEquals("", ((RSSItem) posts.getAdapter().getItem(2)).getCreator());

        // Reopening the forum and recycling the post row must show next_page again, so thread rows
        // reset that visibility instead of keeping the recycled state.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(3);
        waitFor(() -> activity.findViewById(R.id.rss_list_item) != posts);
        ListView again = activity.findViewById(R.id.rss_list_item);
        waitFor(() -> again.getAdapter() != null);
        assertEquals(View.VISIBLE, again.getAdapter().getView(0, post, again).findViewById(R.id.next_page).getVisibility());
    }
}
