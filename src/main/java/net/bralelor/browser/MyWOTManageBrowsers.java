/*
 * An activity drawn as a dialog that lists apps able to open a URL and launches the one the user
 * picks. onCreate builds the layout and close button. onResume does the work on every resume: it
 * reads the URL, ratings and prompt flag from the intent extras. When the flag is false it
 * immediately opens the URL in the first app that handles it without a default-app prompt. It then
 * fills the list, showing the domain and rating circles unless opened from the whitelist. Clicking
 * an item stores the package in sp_temp_browser, and MyWOTLaunchBrowser.launchBrowser reads it
 * back to open the URL and close this activity.
 */
package net.bralelor.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.bralelor.R;
import net.bralelor.mywot.MyWOTClientQuery;

/**
 * This class is used to display the browser dialog
 * and to handle the selection of a browser.
 */
public class MyWOTManageBrowsers extends Activity {

    private String intent_url;
    /**
     * Three states: null when no prompt_new_app extra is present, false to launch the first auto
     * app straight away, and true to list only auto apps.
     */
    private Boolean prompt;
    public Context activity ;
    public ArrayList <BrowserList> browsers ; 
    public BrowserList browser;
    private String packageName;
    /**
     * Becomes true when any whiteList extra is present. In that case no ratings are read and
     * neither the toast nor the rating row is shown.
     */
    private Boolean comeFromWhiteList = false;
    /**
     * Read from extras only when not opened from the whitelist, and otherwise left at Java's
     * default of 0.
     */
    private int rating_trust, rating_child;
    
  
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_browsers_prompt);
        // Makes the window background transparent so only the dialog layout is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        activity = this;
        ImageView button_close = (ImageView) findViewById(R.id.button_close);
        
        // When the close dialog is clicked, close the dialog, this is the same as Back button
        button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
          	}
        });
 		
    } 
	
    @Override
	public void onResume() {
        super.onResume();
        // Extras are reread on every resume, which is why the prompt extra is removed from the
        // intent after the direct launch below.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)    {           
           intent_url = extras.getString("intent_url"); 
           // Only the presence of the extra matters here, not its value.
           if (extras.get("whiteList") == null)
           {
           rating_trust = extras.getInt("rating_trust");
           rating_child = extras.getInt("rating_child");
           } else {
        	   comeFromWhiteList = true;
           }
           if (extras.get("prompt_new_app") != null){
           prompt = extras.getBoolean("prompt_new_app");
           } 
        }  
        
    	// Popup promt false (could be 'Automatically use my app)     	
        if (prompt != null && !prompt) {            	     		          	
        	 // Notifications default to enabled when the preference has never been set.
        	 SharedPreferences sharedpreferences = activity.getSharedPreferences("MyWOT_prefs", activity.MODE_PRIVATE);
        	 Boolean disable_notifications = sharedpreferences.getBoolean("sp_disable_notifications", false);
             if (!disable_notifications && !comeFromWhiteList) {
            	 LayoutInflater inflater = getLayoutInflater();
            	 View toastView = inflater.inflate(R.layout.toast_ratings, (ViewGroup)findViewById(R.id.toast_ratings));
                 Toast toast = new Toast(activity);
                 toast.setDuration(Toast.LENGTH_LONG);
                 ImageView toast_ico_trust = (ImageView) toastView.findViewById(R.id.toast_trust_ico);
                 ImageView toast_ico_child = (ImageView) toastView.findViewById(R.id.toast_child_ico);
                 MyWOTClientQuery.getCircle(rating_child, toast_ico_child);
                 MyWOTClientQuery.getCircle(rating_trust, toast_ico_trust);               
                 toast.setView(toastView); 
                 toast.show();
             }
             Context context = this.activity;
             Intent browserIntent = new Intent(Intent.ACTION_VIEW);
             browserIntent.setData(Uri.parse(intent_url));       
             // getAutoAppsPackageName keeps the apps that resolve this URL but not a plain
             // example.com URL, and the first of them is used. If that list is empty, get(0)
             // throws IndexOutOfBoundsException.
             browserIntent.setPackage(new MyWOTLaunchBrowser((Activity)activity, intent_url).getAutoAppsPackageName().get(0));
             browserIntent.putExtra("com.android.browser.application_id", new MyWOTLaunchBrowser((Activity)activity, intent_url).getAutoAppsPackageName().get(0));
             // No finish() is called here, so this dialog stays underneath the launched app.
             context.startActivity(browserIntent);         
             // Launched once: back from that app shows this dialog without launching it again.
             getIntent().removeExtra("prompt_new_app");
             // Clearing the field as well makes this same pass take the full-list branch. As a
             // result, returning from the launched app shows every browser.
             prompt = null;
        }
        
        // Get the list of browsers installed
      	List<String> listOfBrowsers;
      	
      	// The ListViews view is lv_browser_prompt
      	ListView lv = (ListView) findViewById(R.id.lv_browser_prompt);
   	
      	// When prompting, only list the apps that handle this URL without a default app
        if (prompt != null && prompt) {
      		// For example, with prompt true and a link that only one app claims apart from
      		// ordinary browsers, that single app is listed.
      		listOfBrowsers = new MyWOTLaunchBrowser((Activity)activity, intent_url).getAutoAppsPackageName();
      	} else {   	
      		// Lists every app that resolves ACTION_VIEW for the URL, excluding this app itself.
      		listOfBrowsers = new MyWOTLaunchBrowser((Activity)activity, intent_url).getBrowserPackageName();
      	}
        
        if (comeFromWhiteList == false)
        {
        LinearLayout layoutRating = (LinearLayout) findViewById(R.id.wot_promt_rating);		
        LinearLayout toastRating = (LinearLayout) findViewById(R.id.toast_ratings);
        // Remove the background
		toastRating.setBackgroundResource(0);
		TextView layoutDomain = (TextView) findViewById(R.id.wot_promt_domain);
		String url_domain;
			if (!intent_url.contains("http://") && !intent_url.contains("https://")) 
			{
				url_domain = "http://" + intent_url;
			} else {
				url_domain = intent_url;
			}
		try {
          String domain = new URL(url_domain).getHost();
          layoutDomain.setText(domain);
          ImageView toast_ico_trust = (ImageView) findViewById(R.id.toast_trust_ico);
          ImageView toast_ico_child = (ImageView) findViewById(R.id.toast_child_ico);
          
          layoutRating.setVisibility(View.VISIBLE);
          layoutDomain.setVisibility(View.VISIBLE);
          // Take the circle from the base quey and apply them to the toast
          MyWOTClientQuery.getCircle(rating_child, toast_ico_child);
          MyWOTClientQuery.getCircle(rating_trust, toast_ico_trust);
        } catch (MalformedURLException e) {
          // Should never happened
          e.printStackTrace();
        }    		
      	}
      	
      	// Create a List from String Array elements and add icon and app name
  		browsers = new ArrayList < BrowserList > ();

  		// Each MyWOTLaunchBrowser created here queries the package manager again in its
  		// constructor while building its name map.
  		for (String browserPackageName: listOfBrowsers) {
  			Drawable icon = new MyWOTLaunchBrowser((Activity)activity, intent_url).getApplicationIcon(browserPackageName);
  			String name = new MyWOTLaunchBrowser((Activity)activity, intent_url).getApplicationName(browserPackageName);
  			browser = new BrowserList();
  			browser.setName(name);
  			browser.setPackageName(browserPackageName);
  			browser.setIcon(icon);
  			browsers.add(browser);

  		}

  		lv.setAdapter(new BrowsersListAdaptater(activity, browsers));
  		
  		// When an item is selected we launch it
  		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  			@Override
  			public void onItemClick(AdapterView < ? > parent, View view,
  				int position, long id) {
  				// Reads the package from the row's hidden-detail TextView, which the adapter fills
  				// from BrowserList.getPackageName.
  				TextView packageNameView = (TextView) view.findViewById(R.id.browser_packageName);
  				packageName = packageNameView.getText().toString();
  				SharedPreferences.Editor editor = 
  						activity.getSharedPreferences("MyWOT_prefs", activity.MODE_PRIVATE).edit();
  				// Save the name of the selected browser for later use
  				editor.putString("sp_temp_browser", packageName);
  				// apply updates the in-memory preferences at once, so the launchBrowser call below
  				// already sees the choice. launchBrowser only uses sp_temp_browser when
  				// sp_prompt_browser is true or unset; otherwise it prefers sp_default_browser.
  				editor.apply();
  	        	// Opens the URL in the stored package and finishes this activity.
  	        	new MyWOTLaunchBrowser((Activity)activity, intent_url).launchBrowser();
  			}
  		});   	
    	} 
}
