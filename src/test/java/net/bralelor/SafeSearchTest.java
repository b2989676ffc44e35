/*
 * Exercises safe search from the drawer of MyWOTBaseActivity, from MyWOTSafeSearchActivity and
 * from the home-screen widget. The search helper clears the result list's adapter and submits the
 * query through the field's search action. It then waits for a new adapter, so each search or page
 * change is detected by an adapter reappearing. Rows are inflated from the adapter to read their
 * texts. Row taps are checked against the rating rule, and the widget's label and click target
 * follow the engine chosen in settings.
 */
package net.bralelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.bralelor.browser.MyWOTManageBrowsers;
import net.bralelor.mywot.MyWOTBaseActivity;
import net.bralelor.widget.MyWOTSafeSearchActivity;
import net.bralelor.widget.MyWOTSafeSearchWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** J8 and J9: safe search from the drawer and from the widget. */
public class SafeSearchTest extends AppTestBase {

    /**
     * Nulling the adapter first is what lets the wait tell new results apart: without it the wait
     * would pass on the previous results.
     */
    private static ListView search(Activity activity, String query) {
        ListView results = activity.findViewById(R.id.lv_google_search);
        results.setAdapter(null);
        EditText field = activity.findViewById(R.id.searchfield);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> results.getAdapter() != null);
        return results;
    }

    private static String row(ListView results, int position, int id) {
        // Builds a fresh row with no view to recycle, then reads one TextView in it.
        return ((TextView) results.getAdapter().getView(position, null, results).findViewById(id)).getText().toString();
    }

    @Test
    public void drawerSearchListsRatedResultsAndPages() {
        MyWOTBaseActivity activity = Robolectric.buildActivity(MyWOTBaseActivity.class).setup().get();
        // Drawer position 1 opens safe search; the wait ends once its result list is in the
        // layout.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(1);
        waitFor(() -> activity.findViewById(R.id.lv_google_search) != null);

        // The first page holds 10 rows. The header views show query, engine and page, and rows
        // carry the link and a numeric trust rating such as 94 or 5.
        ListView results = search(activity, "safety");
        assertEquals(10, results.getAdapter().getCount());
        assertEquals("safety", ((TextView) activity.findViewById(R.id.search_widget_info_title)).getText().toString());
        assertEquals("GOOGLE", ((TextView) activity.findViewById(R.id.search_widget_info_se)).getText().toString());
        assertEquals("Page 1", ((TextView) activity.findViewById(R.id.search_widget_info_page)).getText().toString());
        assertEquals("https://play.google.com/store/apps/details?id=org.example.safety", row(results, 0, R.id.lv_gs_link));
        assertEquals("94", row(results, 1, R.id.lv_gs_trust_rating));
        assertEquals("5", row(results, 4, R.id.lv_gs_trust_rating));
        assertEquals("Safe search / GOOGLE - 1", activity.getActionBar().getTitle().toString());

        // Clearing the adapter again lets the wait catch the next page. Page 2 has 2 rows and
        // enables the previous button, and going back restores 10 rows and page 1 in the action
        // bar.
        results.setAdapter(null);
        activity.findViewById(R.id.gs_btn_next).performClick();
        waitFor(() -> results.getAdapter() != null);
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Safe search / GOOGLE - 2", activity.getActionBar().getTitle().toString());
        assertTrue(activity.findViewById(R.id.gs_btn_prev).isEnabled());

        results.setAdapter(null);
        activity.findViewById(R.id.gs_btn_prev).performClick();
        waitFor(() -> results.getAdapter() != null);
        assertEquals(10, results.getAdapter().getCount());
        assertEquals("Safe search / GOOGLE - 1", activity.getActionBar().getTitle().toString());

        // A query containing + signs still returns its own 2 results.
        assertEquals(2, search(activity, "C++").getAdapter().getCount());
    }

    @Test
    public void rowTapOpensAllowedSiteAndRefusesBlockedOne() {
        installLinkApp("org.example.browser", "Example Browser", null);
        Activity activity = Robolectric.buildActivity(MyWOTSafeSearchActivity.class).setup().get();
        ListView results = search(activity, "safety");

        // Row 4 has trust 5, so tapping it gives the block toast. Row 1 has trust 94 and opens the
        // browser chooser with its link.
        results.performItemClick(results.getAdapter().getView(4, null, results), 4, 4);
        assertEquals(activity.getString(R.string.google_search_message_block), ShadowToast.getTextOfLatestToast());

        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWOTManageBrowsers.class.getName(), chooser.getComponent().getClassName());
        assertEquals("https://en.wikipedia.org/wiki/Internet_safety", chooser.getStringExtra("intent_url"));

        // The zebras query ends in the error toast, which arrives asynchronously and is polled.
        EditText field = activity.findViewById(R.id.searchfield);
        field.setText("zebras");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> activity.getString(R.string.google_search_message_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void widgetShowsEngineOpensSearchAndFollowsSettings() {
        Context context = RuntimeEnvironment.getApplication();
        // createWidget updates the provider and inflates its views, so the engine label can be
        // read straight away.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(MyWOTSafeSearchWidget.class, R.layout.safe_search_widget);
        View widget = widgets.getViewFor(id);
        assertEquals("GOOGLE - Safe search", ((TextView) widget.findViewById(R.id.widget_search_engine)).getText().toString());

        // Clicking the widget starts the search activity from the application context.
        widget.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyWOTSafeSearchActivity.class.getName(), opened.getComponent().getClassName());

        MyWOTBaseActivity activity = Robolectric.buildActivity(MyWOTBaseActivity.class).setup().get();
        // Drawer position 4 opens settings. Recreating views on each update lets getViewFor return
        // the re-rendered widget after the engine changes.
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(4);
        waitFor(() -> activity.findViewById(R.id.wot_search_engine) != null);
        Spinner engines = activity.findViewById(R.id.wot_search_engine);
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // The listener is called directly with position 3, BING. The widget label follows the
        // choice, and its click still opens the search activity.
        engines.getOnItemSelectedListener().onItemSelected(engines, null, 3, 3);
        View updated = widgets.getViewFor(id);
        assertEquals("BING - Safe search", ((TextView) updated.findViewById(R.id.widget_search_engine)).getText().toString());
        updated.performClick();
        assertEquals(MyWOTSafeSearchActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
