package net.bralelor.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.bralelor.R;
import net.bralelor.rss.RSSClient;

public class WOTItemsRSSFragment extends Fragment {
    
	private String rss_url;
	private Boolean rss_next;
	
	public final static String RSS_URL = "rss_url";
	public final static String RSS_NEXT = "rss_next";
	private  View listViewContainer;
	private  View loadingPanel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_items_rss, container, false);

		loadingPanel = rootView.findViewById(R.id.loadingPanel);
        listViewContainer = rootView.findViewById( R.id.rss_list_item_container);
        
        //hide the listview and display the progress bar
        loadingPanel.setVisibility(View.VISIBLE);
        // Nothing in this class shows the list again or hides the panel, so the switch back has to
        // happen once the feed has been loaded.
        listViewContainer.setVisibility( View.GONE);
        
		return rootView;
		
	}
	
	@Override
	public void onStart() {
        super.onStart();
		// During startup, check if arguments are passed to the fragment.
        // onStart is a good place to do this because the layout has already been
        // applied to the fragment.
		
		// Get the arguments
        Bundle args = getArguments();
		
        // Without arguments no feed is requested and the progress panel stays visible. onStart
        // runs each time the fragment becomes visible, so the feed is queried again on every
        // return.
        if (args != null) {
            // Query the feed given by the arguments
        	rss_url = args.getString(RSS_URL);
        	// getBoolean gives false when RSS_NEXT was not put in the arguments.
        	rss_next = args.getBoolean(RSS_NEXT);
            
            RSSClient rssclient = new RSSClient(getActivity(), rss_next);
            rssclient.queryRSS(rss_url);
            
            
        }
	}
	
}
