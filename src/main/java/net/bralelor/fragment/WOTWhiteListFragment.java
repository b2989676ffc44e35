/*
 * Shows the stored whitelist in a list, with a search field that filters it. Each query runs a
 * GetWhiteListAsyncTask on the thread pool with this fragment as its callback. The result arrives
 * in onGetWhiteListInterface, which rebuilds the list and swaps the loading panel back for the
 * list container. An empty query string serves both for the first load and for a cleared field.
 * The field's right-hand drawable is a search icon or a clear button, depending on whether it
 * holds text.
 */
package net.bralelor.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.bralelor.Interfaces.OnGetWhiteListInterface;
import net.bralelor.R;
import net.bralelor.asynctask.GetWhiteListAsyncTask;
import net.bralelor.sqlite.WOTWhiteList;
import net.bralelor.whitelist.WhiteList;
import net.bralelor.whitelist.WhiteListAdapter;

public class WOTWhiteListFragment extends Fragment implements OnGetWhiteListInterface {

    public Context activity;
    private View rootView;
    private ListView lv_whiteList;
    private WhiteListAdapter whiteListAdapter;
    /**
     * Replaced by a new list on each view creation and on each result, so it only holds the rows
     * of the latest query.
     */
    private static ArrayList<WhiteList> whiteLists;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();

        rootView = inflater.inflate(R.layout.fragment_whitelist, container, false);

        whiteLists = new ArrayList<WhiteList>();

        final EditText search = (EditText) rootView.findViewById(R.id.searchfield_whitelist);

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as the keyboard's search or enter key, starts a query
                // with the current text, and returning true consumes it. The list stays hidden and
                // the spinner shown until the callback reverses both.
                new GetWhiteListAsyncTask(getActivity(), v.getText().toString(), WOTWhiteListFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                final RelativeLayout loading = (RelativeLayout) rootView.findViewById(R.id.loadingPanel);
                LinearLayout lv_whitelist_container = (LinearLayout) rootView.findViewById(R.id.lv_whitelist_container);
                lv_whitelist_container.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                return true;
            }
        });

        search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Tap on the right-hand drawable clears the search
                    if (search.length() > 0 && event.getRawX() >= (search.getRight() - search.getCompoundDrawables()[2].getBounds().width())) {
                        search.setText("");
                        // Rerunning with an empty string brings back the full list; unlike the
                        // editor path, this one does not show the loading panel.
                        new GetWhiteListAsyncTask(getActivity(), "", WOTWhiteListFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        return true;
                    }
                }
                // Other touches return false so the EditText still handles focus, cursor placement
                // and the keyboard.
                return false;
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The remove icon shows while the field holds text, the search icon once it is empty.
                if (s.length() > 0)
                    search.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_remove, 0);
                else
                    search.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_search, 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        search.setFocusableInTouchMode(true);
        search.requestFocus();

        // The initial load uses an empty query, so the list fills before anything is typed.
        new GetWhiteListAsyncTask(getActivity(), "", this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

    @Override
    public void onGetWhiteListInterface(ArrayList<WOTWhiteList> wotWhiteLists) {
        // A fresh list and adapter are bound on every result, so rows from an earlier query never
        // mix with new ones.
        whiteLists = new ArrayList<WhiteList>();
        whiteListAdapter = new WhiteListAdapter(getActivity(), whiteLists);
        lv_whiteList = (ListView) rootView.findViewById(R.id.lv_whitelist);
        lv_whiteList.setAdapter(whiteListAdapter);

        // Only the date and domain of each WOTWhiteList row are copied into the adapter's
        // WhiteList items.
        for (WOTWhiteList wotWhiteList : wotWhiteLists) {
            WhiteList whiteList = new WhiteList();
            whiteList.setDate(wotWhiteList.getDate());
            whiteList.setDomain(wotWhiteList.getDomain());
            whiteLists.add(whiteList);
        }

        whiteListAdapter.notifyDataSetChanged();

        // Restores the list container hidden by the search action; after the initial or cleared
        // query these calls just leave the list visible.
        final RelativeLayout loading = (RelativeLayout) rootView.findViewById(R.id.loadingPanel);
        LinearLayout lv_wot_container = (LinearLayout) rootView.findViewById(R.id.lv_whitelist_container);
        lv_wot_container.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
    }
}
