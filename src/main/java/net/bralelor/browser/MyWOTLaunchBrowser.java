package net.bralelor.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.bralelor.mywot.QueryBaseClient;

/**
 * This class is used to handle different functions for the browser
 * - Find the default browser
 * - First application that could handle Web URLs
 * - Launch the URL in the selected browser
 * 
 */
public class MyWOTLaunchBrowser extends QueryBaseClient {
	private Activity activity;
    private String url_str;
    private Map<String, String> wot_browsers_name_package = new HashMap<String, String>();
    
        
    /**
     * This class is used to handle different functions for the browser
     * - Find the default browser
     * - First application that could handle Web URLs
     * - Launch the URL in the selected browser
     * 
     */
    public MyWOTLaunchBrowser(Activity a, String url) {
        super(a);
        activity = a;
        url_str = url;
        instanceWOTBrowsers();
    }
    
       
    /**
     * Launch the URL in the selected browser
     * and close the activity
     */
    public void launchBrowser() {
        String url = this.url_str; 
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        
        SharedPreferences sharedpreferences = activity.getSharedPreferences("MyWOT_prefs", activity.MODE_PRIVATE);
        Boolean prompt_browser_pref = sharedpreferences.getBoolean("sp_prompt_browser", true);
        String default_browser;
        if (prompt_browser_pref) {       	
        	// Check if the user has selected a browser
            default_browser = sharedpreferences.getString("sp_temp_browser", ""); 
            if (default_browser == null || default_browser.equals("")) {
            	default_browser = getRandomBrowser();
            }
        } else {
        	// Check if the user has selected a default browser
        	if (sharedpreferences.contains("sp_default_browser")) {
            	default_browser = sharedpreferences.getString("sp_default_browser", "");
            } else {
            	default_browser = getRandomBrowser();
            }
        }  
       
        // If no app handles the URL, the package is the literal "unknown".
        browserIntent.setPackage(default_browser);
        browserIntent.putExtra("com.android.browser.application_id", default_browser);        
        activity.startActivity(browserIntent);        
        // Closes the calling activity, so this must be the last step.
        activity.finish();
                
   
    }
    
    /**
     * Build the list of applications that can handle web URLs
     * @return the list of package names
     */
    public List<String> getBrowserPackageName() {
    	List<String> listPackageName = new ArrayList<String>();
    	String url = this.url_str; 
    	Context context = this.activity;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        browserIntent.setData(Uri.parse(url));
        	final List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo application : resolveInfoList) {
				// Leaves out this app itself, so it never offers or launches itself as the
				// browser.
				if (!application.activityInfo.packageName.equals(this.activity.getPackageName())) {
					listPackageName.add(application.activityInfo.packageName);				
				}  
			}
		return listPackageName;
    }  
    
    /**
     * Create a list of applications that can handle
     * web elements without prompting for a default app
     * @return array of package names
     */
    public List<String> getAutoAppsPackageName() {
    	// Returns the apps that handle this URL but not a generic http page. For example, if the
    	// handlers for this URL are {A, B} and the handlers for a generic page are {B}, the result
    	// is [A].
    	String saveOldUrl = this.url_str; 
    	this.url_str = "http://example.com";
    	Set<String> listPackageName = new HashSet<String>(getBrowserPackageName());
    	// The URL must be restored before the second query, otherwise both sets would be identical
    	// and the result empty.
    	this.url_str = saveOldUrl;
    	Set<String> listAllPackageName = new HashSet<String>(getBrowserPackageName());
    	Set<String> listPackageNameResult = Sets.difference(listAllPackageName, listPackageName);
    	// The difference is copied into a list so the result does not depend on the two sets. Its
    	// order is not defined.
    	return new ArrayList<String>(listPackageNameResult);
    }
        
    /**
     * Get the first browser available
     * @return its package name, or "unknown" if there is none
     */
    public String getRandomBrowser () {
        List<String> browserPackageName = getBrowserPackageName();
        String s = "unknown";
        try {
            // An empty list throws here and the method falls back to "unknown".
            s = browserPackageName.get(0);
        } catch (Exception ignored) { }
        
        return s;
    }
  
    /**
     * Get the icon of an application
     * @param String packageName
     * @return Drawable icon
     */
    public Drawable getApplicationIcon (String packageName) {
        Context context = this.activity;
        Drawable icon = null;
		try {
			icon = context.getPackageManager().getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
       
        // Null when the package is not installed.
        return icon;
    }
   
    /**
     * Get the name of an application
     * @param String packageName
     * @return String app name
     */
    public String getApplicationName (String packageName) {
        Context context = this.activity;
    	final PackageManager pm = context.getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
            e.printStackTrace();
        }
        // Uses "(unknown)" when the package cannot be found, so several missing packages would
        // share one label.
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        return applicationName;
    }
    
    /**
     * Get the package name of an application
     * based on its name
     * @param String appName
     * @return String package name
     */
    public String getApplicationPackage (String appName) {
    	// Returns null for a name that is not in the map.
    	return wot_browsers_name_package.get(appName) ;
    }
    
    /**
     * Instance the WOT map (name / package) for installed browser
     */
    private void instanceWOTBrowsers() {
    	List<String> browsersList;
		browsersList = getBrowserPackageName();
		for (String packageName : browsersList) 
		{
			// Keyed by display label, so two packages with the same label keep only the last one.
			wot_browsers_name_package.put(getApplicationName(packageName), packageName);
		}	
    }
}
