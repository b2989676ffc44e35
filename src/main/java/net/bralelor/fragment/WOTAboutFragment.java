package net.bralelor.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.bralelor.R;
import net.bralelor.browser.MyWOTLaunchBrowser;
import net.bralelor.browser.MyWOTManageBrowsers;

public class WOTAboutFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);
		
	    //webOfTrust link
		ImageView wot_logo = (ImageView) rootView.findViewById(R.id.logo_wot_site);

		wot_logo.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v){
		    	
		    	// The preference is read on every tap, so a change made in settings applies
		    	// without recreating this screen. It defaults to true, so until it is set, taps go
		    	// through MyWOTManageBrowsers.
		    	Boolean prompt_browser_pref = getActivity().getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE)
		    	    	        .getBoolean("sp_prompt_browser", true);
		    	
		    	if(prompt_browser_pref == false){
		    		
		    		new MyWOTLaunchBrowser(getActivity(), "https://www.mywot.com/").launchBrowser(); // Launch a browser
		    		
		    	} else {
		    		
		    		// With prompting on, MyWOTManageBrowsers receives the target in the
		    		// "intent_url" extra and the "whiteList" flag, and handles the browser choice
		    		// itself.
		    		Intent i = new Intent(getActivity(), MyWOTManageBrowsers.class);
		    		i.putExtra("whiteList", true); // Set to true if you want the whitelist service to be activated
		    		i.putExtra("intent_url", "https://www.mywot.com/"); // Set the url you want to redirect
		    		getActivity().startActivity(i);
		    	}
		    	
		    }
		});
		
	    //longURL link
		ImageView longurl_logo = (ImageView) rootView.findViewById(R.id.logo_unshorten_site);

		// Same flow as the WOT logo with another URL; the preference file and key must match what
		// WOTSettingsFragment writes.
		longurl_logo.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v){
		    	
		    	Boolean prompt_browser_pref = getActivity().getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE)
		    	    	        .getBoolean("sp_prompt_browser", true);
		    	
		    	if(prompt_browser_pref == false){
		    		
		    		new MyWOTLaunchBrowser(getActivity(), "http://longurl.org/").launchBrowser(); // Launch a browser
		    	
		    	} else {
		    	
		    		Intent i = new Intent(getActivity(), MyWOTManageBrowsers.class);
		    		i.putExtra("whiteList", true); // Set to true if you want the whitelist service to be activated
		    		i.putExtra("intent_url", "http://longurl.org/"); // Set the url you want to redirect
		    		getActivity().startActivity(i);
		    	}
		    	
		    }
		});
		
		
		return rootView;
	}

}
