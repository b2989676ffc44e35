/*
 * Builds the main screen from the drawer item titles. Each pick replaces the content frame with
 * that item's fragment, retitles the activity and hides the drawer. The titles and their adapter
 * are static, so changeTitle from any fragment relabels the drawer of the most recently created
 * activity, which means onCreate must have run first. forumParameters pushes a thread feed onto
 * the back stack, and onSearchRequested hands the search key to whatever callback a fragment has
 * registered.
 */
package net.bralelor.mywot;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import net.bralelor.Interfaces.ForumParametersInterface;
import net.bralelor.asynctask.ManageRatingsAsyncTask;
import net.bralelor.fragment.WOTAboutFragment;
import net.bralelor.fragment.WOTGoogleSearchFragment;
import net.bralelor.fragment.WOTItemsRSSFragment;
import net.bralelor.fragment.WOTQueryFragment;
import net.bralelor.fragment.WOTSettingsFragment;
import net.bralelor.fragment.WOTWhiteListFragment;

/**
 * The launcher: a drawer list of the app's screens beside the frame that shows the picked one.
 * The home button of the action bar opens and closes the drawer.
 */
public class MyWOTBaseActivity extends Activity implements ForumParametersInterface {

    /**
     * Lets a fragment take over the search key; a registered callback replaces the platform's
     * search handling.
     */
    public interface SearchRequestedCallback {
        void onSearchRequested();
    }

    private static final String FORUM_URL = "https://www.mywot.com/en/crss/forum";
    /**
     * Static so that changeTitle can relabel a drawer item from a fragment.
     */
    private static String[] navMenuTitles;
    private static ArrayAdapter<String> drawerAdapter;
    private ListView drawerList;
    private SearchRequestedCallback searchRequestedCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Cached ratings older than 24 hours are dropped at every start
        new ManageRatingsAsyncTask(this, ManageRatingsAsyncTask.ACTION_REMOVE, null, 24).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Loaded before selectItem(0) below, because selectItem indexes this array to set the
        // title.
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        drawerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, navMenuTitles);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // On a restore the fragment manager brings back the shown fragment itself. Because
        // selectItem hides the drawer, the drawer is made visible again afterwards, so a first
        // start shows the query screen with the drawer open.
        if (savedInstanceState == null) {
            selectItem(0);
            drawerList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Positions follow the order of the drawer array; position 0, and any position without a case,
     * falls back to the query fragment.
     */
    private void selectItem(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new WOTGoogleSearchFragment();
                break;
            case 2:
                fragment = new WOTWhiteListFragment();
                break;
            case 3:
                // The forum feed is built with next set to true, unlike the thread feeds that
                // forumParameters opens with false.
                fragment = feedFragment(FORUM_URL, true);
                break;
            case 4:
                fragment = new WOTSettingsFragment();
                break;
            case 5:
                fragment = new WOTAboutFragment();
                break;
            default:
                fragment = new WOTQueryFragment();
                break;
        }
        // The replace is not added to the back stack, so back leaves the activity rather than
        // returning to the previous drawer pick.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        drawerList.setItemChecked(position, true);
        setTitle(navMenuTitles[position]);
        // Hidden after every pick so the chosen screen fills the window; the home button shows the
        // drawer again.
        drawerList.setVisibility(View.GONE);
    }

    /**
     * Packs the feed address and the next flag into the arguments under WOTItemsRSSFragment's own
     * key constants.
     */
    private static Fragment feedFragment(String url, boolean next) {
        Fragment fragment = new WOTItemsRSSFragment();
        Bundle args = new Bundle();
        args.putString(WOTItemsRSSFragment.RSS_URL, url);
        args.putBoolean(WOTItemsRSSFragment.RSS_NEXT, next);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens a forum thread's feed; back returns to the forum.
     */
    @Override
    public void forumParameters(String forumUrl, Boolean isLoggedIn) {
        // Adds the thread feed to the back stack, which is why back returns to the forum feed it
        // replaced.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, feedFragment(forumUrl, false))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Toggles only between VISIBLE and GONE; any other state counts as hidden and becomes
            // VISIBLE.
            drawerList.setVisibility(drawerList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setSearchRequestedCallback(SearchRequestedCallback callback) {
        this.searchRequestedCallback = callback;
    }

    @Override
    public boolean onSearchRequested() {
        // With no callback registered, the platform's default search handling runs and its result
        // is returned.
        if (searchRequestedCallback != null) {
            searchRequestedCallback.onSearchRequested();
            return true;
        }
        return super.onSearchRequested();
    }

    /**
     * Relabels the drawer item at position, e.g. the safe search item with its engine.
     */
    public static void changeTitle(int position, String title) {
        // Writes into the same array the adapter was built on, then notifies the adapter so the
        // list redraws. This throws if no activity has been created yet or if position is outside
        // the array.
        navMenuTitles[position] = title;
        drawerAdapter.notifyDataSetChanged();
    }

    public static void hideKeyboardForFocusedView(Activity activity) {
        // Does nothing when no view has focus, since the window token comes from the focused view.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
