/*
 * Shows a search field whose search key sends the trimmed query to SearchEngineClient and stores
 * it in MyWOTSafeSearchActivity.google_query. The activity title takes the form drawer label /
 * engine - page. The static page is reset to 1 on each new query before title() reads it, so a
 * fresh search is always titled as page 1. The same title is set again in onStart, so it also
 * shows when the fragment returns to the screen and not only after a search.
 */
package net.bralelor.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.bralelor.R;
import net.bralelor.mywot.MyWOTBaseActivity;
import net.bralelor.searchengine.SearchEngineClient;
import net.bralelor.widget.MyWOTSafeSearchActivity;

/**
 * Safe search: the query goes to the engine chosen in settings, and SearchEngineClient lists the
 * results with their ratings.
 */
public class WOTGoogleSearchFragment extends Fragment {

    /**
     * The results page shown, shared with the paging buttons.
     */
    public static int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_google_search, container, false);
        final EditText search = (EditText) rootView.findViewById(R.id.searchfield);

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String query = search.getText().toString().trim();
                // Any other editor action, or a query that is blank after trimming, returns false.
                // No search runs, and the field keeps its default handling of the key.
                if (actionId != EditorInfo.IME_ACTION_SEARCH || query.equals(""))
                    return false;

                // Reset here, before title() is built two lines below, so the new title reads page
                // 1.
                page = 1;
                MyWOTSafeSearchActivity.google_query = query;
                MyWOTBaseActivity.hideKeyboardForFocusedView(getActivity());
                getActivity().setTitle(title());
                new SearchEngineClient(getActivity()).search(query);
                return true;
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(title());
    }

    /**
     * "<drawer item 1> / <ENGINE> - <page>"; the paging buttons renumber the part after the "-".
     */
    private String title() {
        // Reads the same preference file and key as the home-screen widget, with the same default
        // engine string when nothing has been saved.
        String engine = getActivity().getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE).getString("sp_search_engine", "GOOGLE");
        return getResources().getStringArray(R.array.nav_drawer_items)[1] + " / " + engine + " - " + page;
    }
}
