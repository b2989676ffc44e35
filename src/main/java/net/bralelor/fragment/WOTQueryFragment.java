/*
 * Turns text typed into the search field into a host name and looks up its ratings, either from
 * the local cache or with a fresh network query. The keyboard search action and a touch on the
 * field's right-hand icon both feed WOTquery, and the same icon clears the field when it holds
 * text. A text watcher swaps that icon between remove and search, which is how the touch handler
 * tells clearing from searching. Cached results come back asynchronously through
 * OnRetrieveRatingsInterface. onStart registers a search-requested callback on the host, which
 * must be a MyWOTBaseActivity, and onStop removes it.
 */
package net.bralelor.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import net.bralelor.Interfaces.OnRetrieveRatingsInterface;
import net.bralelor.R;
import net.bralelor.asynctask.RetrieveRatingsAsyncTask;
import net.bralelor.mywot.MyWOTBaseActivity;
import net.bralelor.mywot.MyWOTCache;
import net.bralelor.mywot.MyWOTClientQuery;
import net.bralelor.mywot.MyWOTTLD;
import net.bralelor.mywot.Twitter;
import net.bralelor.sqlite.WOTRatings;

import org.json.JSONException;

public class WOTQueryFragment extends Fragment implements OnRetrieveRatingsInterface {
	
	/**
	 * Host activity captured in onCreateView; WOTquery and the keyboard helper use it, so WOTquery
	 * must not run before the view exists.
	 */
	public Activity activity;
	private EditText search;
	/**
	 * Last text submitted with the keyboard search action; it stays null until the first search
	 * and is read by the search-requested callback.
	 */
	private String query;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		activity = getActivity();
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		TableLayout containerWOTRatings = (TableLayout) rootView.findViewById(R.id.wot_layout);
		search = (EditText) rootView.findViewById(R.id.searchfield);
        
        containerWOTRatings.setClickable(false);
        
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                return false;
            }
        });
        
        search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right drawable. A release counts as
                    // hitting it when its raw X lies within that drawable's width of the field's
                    // right edge; with text present this clears the field and consumes the event.
                    if(search.length() > 0 && event.getRawX() >= (search.getRight() - search.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) { 
                    	// clear the field when the remove icon is touched
                        search.setText("");
 
                        return true;
                    } else {
                    	if(search.length() <= 0 && event.getRawX() >= (search.getRight() - search.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) { 
                    		WOTquery(search.getText().toString());
                    	}
                    }
                }
                return false;
            }
        });
        
        search.addTextChangedListener(new TextWatcher() 
		{
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Any text shows the remove icon and an empty field shows the search icon, which
				// keeps the icon in step with the touch handler above.
				if(s.length() > 0)
					search.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_action_remove, 0);
				else
					search.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_action_search, 0);
			}
		});
        
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	
		        	// A new search makes the result paging of WOTGoogleSearchFragment start again
		        	// from page 1.
		        	WOTGoogleSearchFragment.page = 1;
		        	query = search.getText().toString();
		        	
		        	// Blank or whitespace-only input is ignored and the event is left unhandled.
		        	if(!query.trim().equals("")){
		        		MyWOTBaseActivity.hideKeyboardForFocusedView(activity);
		        		WOTquery(query);
		        		handled = true;
		        	}
		        }
		        return handled;
		    }
		});
        

		return rootView;
		
	}
	
	
	private void WOTquery(String WOTQuery)
	{
	    if(WOTQuery.trim().equals(""))
	    	return;

	    String WOT_DOMAIN_QUERY = null; //can be a twitter name
	    
	    // Twitter names get their own encoding to a host name and skip URL parsing.
	    if(Twitter.isTwitterName(WOTQuery))
	    {
		WOT_DOMAIN_QUERY = Twitter.encodehostname(WOTQuery);
	    }
	    else
	    {
		WOT_DOMAIN_QUERY = null;

		if(WOTQuery.contains("http://")==false && WOTQuery.contains("https://")==false)
			WOTQuery="http://"+WOTQuery;

		if (MyWOTTLD.isValidUrl(WOTQuery))
		{
			URL url;
			try {
				url = new URL(WOTQuery);
				WOT_DOMAIN_QUERY = url.getHost();
			} 
			catch (MalformedURLException e) {
				WOT_DOMAIN_QUERY = null;
			}
		}
		else
		{
			WOT_DOMAIN_QUERY = null;
		}
	    }
	    
	    // A null host, from an invalid URL or a parse failure, ends in the url_error toast instead
	    // of a lookup.
	    if(WOT_DOMAIN_QUERY != null)
	    {
		try
		{	    		
			WOTRatings wotRatings = new MyWOTCache(activity).dealWithCacheResult(WOT_DOMAIN_QUERY);

			// A missing record or one without a date counts as a cache miss and goes to a rating
			// query. A dated record goes to the async task, which reports back through
			// OnRetrieveRatingsInterface on this fragment.
			if (wotRatings == null || wotRatings.getDate() == null) //data from cache is not available
			{
		            new MyWOTClientQuery(activity, WOTQuery).getRating(WOT_DOMAIN_QUERY);
			}
			else // data from cache is available, the query will be dealt with from the cache
			{ 
			    new RetrieveRatingsAsyncTask(getActivity(), WOT_DOMAIN_QUERY, WOTQuery, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); //Check Cache call an async task to update the cache when necessary and return the query result
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	    }
	    else
	    {
	    	Toast toast = Toast.makeText(activity, getString(R.string.url_error), Toast.LENGTH_LONG);
	    	toast.show();
	    }
	    
	}
	
	@Override
	  public void onStart() {
	    super.onStart();   

	    getActivity().setTitle(getResources().getString(R.string.app_name));
	    
	    ((MyWOTBaseActivity) getActivity()).setSearchRequestedCallback(new MyWOTBaseActivity.SearchRequestedCallback()
        {
            @Override
            public void onSearchRequested()
            {
            	WOTGoogleSearchFragment.page = 1;
            	
            	if(query != null && !query.trim().equals("")){
            		MyWOTBaseActivity.hideKeyboardForFocusedView(activity);
            	}
            }
        });
	    
	  }
	
	@Override
	  public void onStop() {
	    ((MyWOTBaseActivity) getActivity()).setSearchRequestedCallback(null);
	    // Removes the callback registered in onStart, so the activity no longer calls into this
	    // fragment once it has stopped.
	    super.onStop();
	  }


	/**
	 * Callback from RetrieveRatingsAsyncTask: two separate MyWOTClientQuery instances for the same
	 * URL first handle the cached ratings and then run dealWithQuery.
	 */
	@Override
	public void OnRetrieveRatingsInterface(String url_str, WOTRatings wotRatings) {
		new MyWOTClientQuery(getActivity(),url_str).dealWithResponseCached(wotRatings);
        new MyWOTClientQuery(getActivity(),url_str).dealWithQuery();
		
	}

}
