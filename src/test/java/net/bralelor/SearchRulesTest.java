/*
 * Drives the safe-search activity against the server's answers. For each of five engine settings,
 * one test checks the first page of parsed results and its rating, the disabled previous button,
 * and a move to page two and back. The other test feeds four hosts into one rating request and
 * checks that each result gets its own trust and child values, then repeats the request inside
 * whileStandInsDown. Each test calls open first, because the helpers read the activity and the
 * list that open sets.
 */
package net.bralelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import net.bralelor.mywot.MyWOTClientQuery;
import net.bralelor.searchengine.SearchEngineClient;
import net.bralelor.searchengine.SearchEngineResults;
import net.bralelor.widget.MyWOTSafeSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules safe search rests on: each engine's results and paging, and ratings per host. */
public class SearchRulesTest extends AppTestBase {

    private Activity activity;
    private ListView results;

    private void open(String engine) {
        // The engine name is stored with commit, which writes at once, before the activity is
        // built, so each loop pass starts a fresh activity with that engine already chosen.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE).edit().putString("sp_search_engine", engine).commit();
        activity = Robolectric.buildActivity(MyWOTSafeSearchActivity.class).setup().get();
        results = activity.findViewById(R.id.lv_google_search);
    }

    private int waitForResults(Runnable action) {
        // Clearing the adapter first makes the wait hold off until the action installs a new one.
        // Without this line, the previous search's list would satisfy the wait at once and its
        // count would be returned.
        results.setAdapter(null);
        action.run();
        waitFor(() -> results.getAdapter() != null);
        return results.getAdapter().getCount();
    }

    /**
     * Positions index whatever adapter is current, so this reads the page last waited for, and the
     * cast expects every item to be a SearchEngineResults.
     */
    private SearchEngineResults result(int position) {
        return (SearchEngineResults) results.getAdapter().getItem(position);
    }

    @Test
    public void eachEngineListsResultsAndPages() {
        for (String engine : Arrays.asList("GOOGLE", "YAHOO", "YANDEX", "BING", "BAIDU")) {
            open(engine);
            EditText field = activity.findViewById(R.id.searchfield);
            field.setText("safety tips");
            assertEquals(engine, 5, waitForResults(() -> field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)));
            // Only Baidu's link is expected with http. The server's Baidu markup gives the address
            // with its scheme stripped, in a span rather than an href.
            String scheme = engine.equals("BAIDU") ? "http" : "https";
            assertEquals(engine, scheme + "://example.com/safety/1", result(0).getLink());
            assertEquals(engine, "Safety tips 1", result(0).getTitle());
            assertEquals(engine, "Safety tips for browsing, part 1.", result(0).getDescription());
            assertEquals(engine, "93", result(0).getTrustRating());
            // On the first page the previous button stays disabled.
            assertFalse(engine, activity.findViewById(R.id.gs_btn_prev).isEnabled());

            field.setText("safety");
            // Ten on the first page and two after Next means "safety" matches twelve rows at ten a
            // page: page one shows rows 0 to 9, and page two shows rows 10 and 11.
            assertEquals(engine, 10, waitForResults(() -> field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)));
            assertEquals(engine, 2, waitForResults(() -> activity.findViewById(R.id.gs_btn_next).performClick()));
            assertEquals(engine, "Page 2", ((TextView) activity.findViewById(R.id.search_widget_info_page)).getText().toString());
            assertTrue(engine, result(1).getLink().endsWith("example.com/safety/5"));
            assertEquals(engine, 10, waitForResults(() -> activity.findViewById(R.id.gs_btn_prev).performClick()));
            assertEquals(engine, "Page 1", ((TextView) activity.findViewById(R.id.search_widget_info_page)).getText().toString());
        }
    }

    @Test
    public void eachHostGetsItsOwnRatingsFromOneAnswer() throws Exception {
        open("GOOGLE");
        // Hosts are slash-separated with a trailing slash, and the server's rating answer skips
        // the empty piece after the last slash.
        String hosts = "wikipedia.org/unrated.example.com/partial.example.com/example.com/";
        // The four links go to the front of the client's static lists, in the same order as in
        // hosts, so result positions 0 to 3 line up with the four hosts. Titles and descriptions
        // get four entries each too, so the three lists stay aligned by index.
        SearchEngineClient.r_links.addAll(0, Arrays.asList("https://wikipedia.org/", "https://unrated.example.com/", "https://partial.example.com/", "https://example.com/"));
        SearchEngineClient.r_titles.addAll(0, Arrays.asList("a", "b", "c", "d"));
        SearchEngineClient.r_descriptions.addAll(0, Arrays.asList("a", "b", "c", "d"));
        assertEquals(4, waitForResults(() -> rate(hosts)));
        assertEquals("94", result(0).getTrustRating());
        assertEquals("92", result(0).getChildRating());
        // A result holds "-1" for any rating the answer does not supply for its host. The unrated
        // host gets neither value, and the partial host gets a trust value but no child value.
        assertEquals("-1", result(1).getTrustRating());
        assertEquals("-1", result(1).getChildRating());
        assertEquals("85", result(2).getTrustRating());
        assertEquals("-1", result(2).getChildRating());
        assertEquals("88", result(3).getChildRating());

        whileStandInsDown(() -> assertEquals(4, waitForResults(() -> rate(hosts))));
        assertNull(result(0).getTrust());
        assertEquals(activity.getString(R.string.url_wot_error), ShadowToast.getTextOfLatestToast());
    }

    private void rate(String hosts) {
        // Runnable cannot throw checked exceptions, so any failure of the query is rethrown as an
        // AssertionError that fails the test with the cause attached.
        try {
            new MyWOTClientQuery(activity, hosts).getRatingGoogleSearch(hosts);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
