/*
 * Builds the settings screen from the MyWOT_prefs preferences and writes each change straight back
 * to them with apply. Trust and child thresholds are chosen through spinners whose labels map to
 * numbers in item_wot_rating, so that map is filled first, and each change also redraws the
 * matching rating circle. Choosing a search engine rebuilds the safe-search widgets and the drawer
 * title. The browser spinner shows installed browsers by application name but stores the chosen
 * package name. Toggles store the block-unknown, prompt-browser and notification flags;
 * prompt-browser also disables the browser spinner while it is on.
 */
package net.bralelor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bralelor.R;
import net.bralelor.browser.MyWOTLaunchBrowser;
import net.bralelor.mywot.MyWOTBaseActivity;
import net.bralelor.mywot.MyWOTClientQuery;
import net.bralelor.widget.MyWOTSafeSearchWidget;

public class WOTSettingsFragment extends Fragment{
	
	/**
	 * Kept as a field because the listeners look up the circle, icon and browser views in it after
	 * onCreateView has returned.
	 */
	private View rootView;
	/**
	 * Host activity; the browser helpers cast it back to Activity.
	 */
	public Context activity;
	public String userSearchEngine;
	/**
	 * Maps each translated rating label shown in the trust and child spinners to its stored
	 * threshold; filled by instanceValueRating.
	 */
	private Map<String, Integer> item_wot_rating = new HashMap<String, Integer>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		activity = getActivity();
		rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		// Must run before getIndex and the spinner listeners, because they look labels up in
		// item_wot_rating and use the result.
		instanceValueRating();

		// Shared preference
		SharedPreferences sharedpreferences = activity.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE);

		// Get value
		int min_child_pref = sharedpreferences.getInt("sp_min_child", 60); 
		// Both thresholds default to 60, the value the rat_good label maps to, so a fresh install
		// preselects that label.
		int min_trust_pref = sharedpreferences.getInt("sp_min_trust", 60);
		// Holds a package name, not an application name; an empty value means no browser has been
		// chosen yet.
		String default_browser = sharedpreferences.getString("sp_default_browser", "");
        Boolean disable_notifications = sharedpreferences.getBoolean("sp_disable_notifications", false);
        userSearchEngine = sharedpreferences.getString("sp_search_engine", "GOOGLE");
        Boolean block_unknown_pref = sharedpreferences.getBoolean("sp_block_unknown", false);
        // Defaults to true, so a fresh install starts with prompting on and the browser spinner
        // disabled.
        Boolean prompt_browser_pref = sharedpreferences.getBoolean("sp_prompt_browser", true);
        
        // Draws the saved thresholds into the two rating images; the spinner listeners repeat this
        // call on every selection.
        MyWOTClientQuery.getCircle(min_child_pref,(ImageView) rootView.findViewById(R.id.wot_rating_child));
        MyWOTClientQuery.getCircle(min_trust_pref,(ImageView) rootView.findViewById(R.id.wot_rating_trust));
        
        //Spinner for trust/ child images
        Spinner spinner_trust = (Spinner) rootView.findViewById(R.id.wot_trust_spinner);
        // getIndex matches on the mapped number, not the label: a saved 40 selects the entry whose
        // label maps to 40.
        spinner_trust.setSelection(getIndex(spinner_trust, String.valueOf(min_trust_pref)));

        Spinner spinner_child = (Spinner) rootView.findViewById(R.id.wot_child_spinner);
        spinner_child.setSelection(getIndex(spinner_child, String.valueOf(min_child_pref)));

        
        Spinner search_engine = (Spinner) rootView.findViewById(R.id.wot_search_engine);
        // These five names are stored as they are in sp_search_engine and appended to the drawer
        // title.
        ArrayAdapter<String> search_engineArrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, new String[]{"GOOGLE", "YANDEX", "YAHOO", "BING", "BAIDU"});
        search_engineArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        search_engine.setAdapter(search_engineArrayAdapter);
        // The saved engine name is matched case-insensitively; an unknown name falls back to the
        // first entry.
        search_engine.setSelection(getIndexBrowsers(search_engine, userSearchEngine));
        
        ToggleButton button = (ToggleButton) rootView.findViewById(R.id.block_unknown_sets);
        
        button.setChecked(block_unknown_pref);
        
        button.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            	SharedPreferences.Editor editor = activity.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE).edit();
    			editor.putBoolean("sp_block_unknown", isChecked);
    			editor.apply();
            }
        });
        
        ToggleButton prompt_browser = (ToggleButton) rootView.findViewById(R.id.disable_browser_promt);
        prompt_browser.setChecked(prompt_browser_pref);
        
        prompt_browser.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            	SharedPreferences.Editor editor = activity.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE).edit();
    			editor.putBoolean("sp_prompt_browser", isChecked);
    			editor.apply();
    			Spinner spinner = (Spinner) rootView.findViewById(R.id.wot_browser_spinner);
    			
    			// Same rule as at startup: while the prompt is on, no fixed default browser can be
    			// picked.
    			if(isChecked)
    				spinner.setEnabled(false);
    			else
    				spinner.setEnabled(true);
            }
        });
        
    	ToggleButton button_disable_notification = (ToggleButton) rootView.findViewById(R.id.disable_notification_sets);
    	
    	button_disable_notification.setChecked(disable_notifications);
        
    	button_disable_notification.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            	SharedPreferences.Editor editor = activity.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE).edit();
    			editor.putBoolean("sp_disable_notifications", isChecked);
    			editor.apply();
            }

        });
    	
		spinner_trust.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parentView,  View selectedItemView, int position, long id) {    

				SharedPreferences.Editor editor = (activity.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE)).edit();
				// Stores the threshold looked up from the chosen label; selecting the rat_poor
				// label, for example, stores 20.
				editor.putInt("sp_min_trust", item_wot_rating.get(parentView.getItemAtPosition(position).toString()));
				editor.apply();
				//trust circle
				MyWOTClientQuery.getCircle(item_wot_rating.get(parentView.getItemAtPosition(position).toString()),(ImageView) rootView.findViewById(R.id.wot_rating_trust));

			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

        });
		
		spinner_child.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parentView,  View selectedItemView, int position, long id) {    

				SharedPreferences.Editor editor = (activity.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE)).edit();
				editor.putInt("sp_min_child", item_wot_rating.get(parentView.getItemAtPosition(position).toString()));				
		        editor.apply();
		        //child circle
		        MyWOTClientQuery.getCircle(item_wot_rating.get(parentView.getItemAtPosition(position).toString()),(ImageView) rootView.findViewById(R.id.wot_rating_child));

			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

        });
		
		
		search_engine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parentView,  View selectedItemView, int position, long id) {    

				SharedPreferences.Editor editor = (activity.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE)).edit();
				// The engine name itself is stored, for example "BING".
				editor.putString("sp_search_engine", parentView.getItemAtPosition(position).toString());				
		        editor.apply();
		        
		        // Rebuilds every instance of MyWOTSafeSearchWidget with the new engine name; views
		        // holding only the text would replace the widget's whole layout and lose its tap.
                AppWidgetManager manager = AppWidgetManager.getInstance(activity);
		        ComponentName thisWidget = new ComponentName(activity, MyWOTSafeSearchWidget.class);
		        new MyWOTSafeSearchWidget().onUpdate(activity, manager, manager.getAppWidgetIds(thisWidget));
		        
		        //update title
		        String[] navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items); //load menu
		        // The drawer's second entry title is followed by " / " and the engine name, and
		        // changeTitle receives the matching index 1.
		        String title = navMenuTitles[1] + " / " + parentView.getItemAtPosition(position).toString();
		        
		        MyWOTBaseActivity.changeTitle(1, title);

			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

        });

		// Retrieve the list of browsers on the device
		List<String> listOfBrowsers =  new MyWOTLaunchBrowser((Activity) activity, "http://example.com").getBrowserPackageName();

		// Selector of all available applications
		ArrayList<String> wot_browsers_spinner = new ArrayList<String>();
    	// Items are added in the order of listOfBrowsers, one application name per package.
    	Spinner spinner = (Spinner) rootView.findViewById(R.id.wot_browser_spinner);
    	    	
    	// Loop on all compatible browsers
        for(String browserPackageName : listOfBrowsers){
        	
        	// Retrieve the application name from the package
        	String name = new MyWOTLaunchBrowser((Activity) activity, "http://example.com").getApplicationName(browserPackageName);
        	wot_browsers_spinner.add(name);
        }

    	// Spinner
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item , wot_browsers_spinner); 
    	
  	    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinner.setAdapter(spinnerArrayAdapter);
    	    	
    	String randomBrowser = new MyWOTLaunchBrowser((Activity) activity, "http://example.com").getRandomBrowser();
    	
    	// Without a saved package, the name from getRandomBrowser is selected. Otherwise the saved
    	// package is turned back into its application name, because the spinner lists names.
    	if(default_browser == null || default_browser.equals("")){
    		spinner.setSelection(getIndexBrowsers(spinner,randomBrowser));
    	} else {
    		spinner.setSelection(getIndexBrowsers(spinner,new MyWOTLaunchBrowser((Activity) activity, "http://example.com").getApplicationName(default_browser)));
    	}
    	
    	// Mirrors the prompt toggle: while prompting is on, the default-browser choice is
    	// disabled.
    	if(prompt_browser_pref == true){
    		spinner.setEnabled(false);
    	}
    	
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parentView,  View selectedItemView, int position, long id) {

				SharedPreferences.Editor editor = (activity.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE)).edit();
    	    	// Translates the displayed name back to a package, which is what
    	    	// sp_default_browser stores and what the icon lookup takes.
    	    	String packageName =  new MyWOTLaunchBrowser((Activity) activity, "http://example.com").getApplicationPackage(parentView.getItemAtPosition(position).toString());
				editor.putString("sp_default_browser", packageName);				
		        editor.apply();
		        ImageView icon_browser = (ImageView) rootView.findViewById(R.id.wot_browser_icon);
		        Drawable myDrawable = new MyWOTLaunchBrowser((Activity) activity, "http://example.com").getApplicationIcon(packageName);
		        icon_browser.setImageDrawable(myDrawable);
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

        });
		
		Button button_clear = (Button) rootView.findViewById(R.id.button_clear_default);
		
		button_clear.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v){
		    
		    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(getString(R.string.alert_clear_title))
					   .setCancelable(false)
					   .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {

								// Removes the preferred-activity mappings whose activities belong
								// to this app's package.
								activity.getPackageManager().clearPackagePreferredActivities(activity.getPackageName());

						   }
					   })
					   .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int id) {
						        dialog.cancel();
						   }
					   });
				AlertDialog alert = builder.create();
				alert.show();
		    }
		});
		
		return rootView;
	}
	
	/**
	 * Returns the position whose label maps, through item_wot_rating, to a number whose text
	 * equals myString, or 0 if none does. Every spinner label must be a key of the map, since the
	 * looked-up value has toString called on it.
	 */
	private int getIndex(Spinner spinner, String myString){

		int index = 0;
		
		for (int i=0;i<spinner.getCount();i++) {
		    if (item_wot_rating.get(spinner.getItemAtPosition(i).toString()).toString().equalsIgnoreCase(myString)){
		        index = i;
		        break;
		    }
		}
		
		return index;
	}
	
	/**
	 * Case-insensitive search for the item whose displayed text equals myString. The first match
	 * wins, and no match gives 0, which selects the first item.
	 */
	private int getIndexBrowsers(Spinner spinner, String myString){

		int index = 0;
		
		for (int i=0;i<spinner.getCount();i++) {
		    if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
		        index = i;
		        break;
		    }
		}
		
		return index;
	}
		
		
	/**
	 * Six labels map to -1, 0, 20, 40, 60 and 80. They are resolved with getString, so the
	 * fragment must be attached. Two labels that translate to the same text would collapse into
	 * one key.
	 */
	public void instanceValueRating(){
		item_wot_rating.put(getString(R.string.rat_desa), -1);
		item_wot_rating.put(getString(R.string.rat_very_poor), 0);
		item_wot_rating.put(getString(R.string.rat_poor), 20);
		item_wot_rating.put(getString(R.string.rat_ins), 40);
		item_wot_rating.put(getString(R.string.rat_good), 60);
		item_wot_rating.put(getString(R.string.rat_very_good), 80);
	}
	
}
