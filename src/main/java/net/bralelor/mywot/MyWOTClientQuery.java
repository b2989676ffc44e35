/*
 * Looks up reputation ratings for a URL's domain, draws them on the hosting activity and decides
 * whether the URL may be opened. getRating fetches the ratings; dealWithResponse pulls the trust
 * score, child-safety score, their confidences and category codes out of the reply text with
 * regexes, stores them in static fields and caches them. dealWithQuery and drawResult then paint
 * circles, confidence images, category lists and a go or quit button. The static fields are shared
 * by every instance, so whichever parse or cache load (dealWithResponseCached) ran last is what
 * drawResult, dealWithIntent and dealWithResult read. getRatingGoogleSearch repeats the same
 * parsing for each search result to fill a list, and opening a URL goes through dealWithIntent or
 * dealWithResult, which choose between a browser chooser activity, a direct launch or a
 * blocked-result screen.
 */
package net.bralelor.mywot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mehdi.sakout.fancybuttons.FancyButton;

import net.bralelor.Interfaces.OnDeleteDomainInterface;
import net.bralelor.asynctask.ManageRatingsAsyncTask;
import net.bralelor.asynctask.ManageWhiteListAsyncTask;
import net.bralelor.browser.MyWOTLaunchBrowser;
import net.bralelor.browser.MyWOTManageBrowsers;
import net.bralelor.fragment.WOTGoogleSearchFragment;
import net.bralelor.rss.RSSClient;
import net.bralelor.searchengine.SearchEngineClient;
import net.bralelor.searchengine.SearchEngineListAdapter;
import net.bralelor.searchengine.SearchEngineResults;
import net.bralelor.services.BrowsersHistory;
import net.bralelor.sqlite.WOTRatings;
import net.bralelor.sqlite.WOTSqlite;
import net.bralelor.sqlite.WOTWhiteList;
import net.bralelor.sqlite.WOTWhiteListDAO;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Holds the view-facing half of a rating lookup for one URL; every view method goes through the
 * activity field, so the Context passed in has to be an Activity for them.
 */
@SuppressWarnings("unused")
public class MyWOTClientQuery extends QueryBaseClient implements OnDeleteDomainInterface {


	/**
	 * Last parsed or cached trustworthiness score, 0 to 100 when known and -1 when the reply had
	 * no trust entry; being static, every instance and every callback below reads the same value.
	 */
	public static int rating_trust;
	public static int rating_child;
	/**
	 * Confidence values paired with the two scores, also -1 when absent; they only choose the
	 * confidence images in getNumber.
	 */
	public static int conf_trust;
	public static int conf_child;

	/**
	 * Minimum score both axes must reach for a URL to be allowed; reloaded from preferences by
	 * every constructor call, default 60.
	 */
	public static int min_trust;
	public static int min_child;
	/**
	 * Category codes from the last response as split by dealWithResponse: codes 401 to 499 go to
	 * item_child, every other code above 100 goes to item_trust.
	 */
	public static List<Integer> item_trust = new ArrayList<Integer>();
	public static List<Integer> item_child = new ArrayList<Integer>();
	/**
	 * Code-to-description lookup filled by instanceValue and read when drawResult lists the
	 * categories.
	 */
	public static Map<Integer, String> item_wot = new HashMap<Integer,String>();

	private Context context;
	/**
	 * Null when the context passed in is not an Activity; every view lookup below goes through
	 * this field.
	 */
	private Activity activity;
	/**
	 * The URL being rated; the go button opens it, and in the search flow it is split on slashes
	 * into domains.
	 */
	private String url_str;
	private FancyButton button_valid_url;
	/**
	 * When true, a URL with neither a trust nor a child score is blocked instead of allowed.
	 */
	private Boolean block_unknown;
	/**
	 * When true, the go button and dealWithIntent route through the browser chooser activity
	 * instead of launching a browser directly.
	 */
	private Boolean prompt_browser_pref;
	private Boolean disable_notifications;
	/**
	 * Domain that is shown, cached and used for scorecard links; for Twitter URLs it holds an
	 * encoded screen name instead of the host, and it stays null if the constructor URL was
	 * malformed, which drawResult handles.
	 */
	private String domain_string;
	private TableLayout containerWOTRatings;
	// This variables are related to google search
	public SearchEngineResults google_result;
	/**
	 * Rebuilt from scratch on each search response and handed to the list adapter.
	 */
	public ArrayList<SearchEngineResults> google_results;
	/**
	 * Set after the first comment feed request so later clicks only re-show the list that is
	 * already loaded.
	 */
	private boolean commentLoaded = false;
	
	
	public MyWOTClientQuery(Context context,String url_str) {
		super(context);
		this.context = context;
		try{
			// A failed cast is caught here and leaves activity null.
			activity = (Activity) context;
		}catch(Exception e){
			activity = null;
		}
		this.url_str = url_str;
		// All settings come from one private preferences file; the thresholds go into static
		// fields, so constructing a new instance changes them for every other instance too.
		SharedPreferences sharedpreferences = context.getSharedPreferences("MyWOT_prefs", context.MODE_PRIVATE);
		this.block_unknown  = sharedpreferences.getBoolean("sp_block_unknown", false); 
		MyWOTClientQuery.min_child = sharedpreferences.getInt("sp_min_child", 60);
		MyWOTClientQuery.min_trust = sharedpreferences.getInt("sp_min_trust", 60);
		this.prompt_browser_pref = sharedpreferences.getBoolean("sp_prompt_browser",true);
		this.disable_notifications = sharedpreferences.getBoolean("sp_disable_notifications", false);
		try {
			URL url_check = new URL(url_str);
			// The host part of the URL becomes the domain; a MalformedURLException skips this and
			// leaves the field unset.
			this.domain_string = url_check.getHost();

			// Only these two exact hosts are rewritten; the path, e.g. /someuser, goes through
			// Twitter.encodehostname and the result replaces the host as the domain.
			if(this.domain_string.equals("twitter.com") ||  this.domain_string.equals("mobile.twitter.com")  ){
				String path = Uri.parse(url_str).getPath();
				this.domain_string = Twitter.encodehostname(path); // Get screen name from path
			}

		} catch (MalformedURLException e) {
		}
		// Instances values
		instanceValue();

	}

	/**
	 * Fills the shared code-to-description map from string resources; repeated calls overwrite the
	 * same keys, so the map keeps one entry per code however many instances are built.
	 */
	public void instanceValue(){
		// Codes in the 100s, 200s, 300s and 501 land in item_trust when parsed and the 400s in
		// item_child; this lookup does not depend on which list a code is in.
		item_wot.put(101, context.getString(R.string.des_virus));
		item_wot.put(102, context.getString(R.string.des_poor_customer));
		item_wot.put(103, context.getString(R.string.des_phishing));
		item_wot.put(104, context.getString(R.string.des_scam));
		item_wot.put(105, context.getString(R.string.des_illegal));
		item_wot.put(201, context.getString(R.string.des_misleading));
		item_wot.put(202, context.getString(R.string.des_privacy));
		item_wot.put(203, context.getString(R.string.des_suspicious));
		item_wot.put(204, context.getString(R.string.des_discrimination));
		item_wot.put(205, context.getString(R.string.des_spam));
		item_wot.put(206, context.getString(R.string.des_unwanted_programs));
		item_wot.put(207, context.getString(R.string.des_ads));
		item_wot.put(301, context.getString(R.string.des_tracking));
		item_wot.put(302, context.getString(R.string.des_medicine));
		item_wot.put(303, context.getString(R.string.des_opinions));
		item_wot.put(304, context.getString(R.string.des_other));
		item_wot.put(501, context.getString(R.string.des_good));
		item_wot.put(401, context.getString(R.string.des_adulte));
		item_wot.put(402, context.getString(R.string.des_nudity));
		item_wot.put(403, context.getString(R.string.des_shocking));
		item_wot.put(404, context.getString(R.string.des_for_kids));
	}

	

	/**
	 * Stores the domain first so dealWithResponse caches the ratings under it, then sends the
	 * async request; the handler callbacks run later on and touch the activity's views.
	 */
	public void getRating(String domain) throws JSONException{
		this.domain_string = domain;
		
		MyWOTClient.get(domain, new AsyncHttpResponseHandler() {
		    @Override
		    public void onStart() {
				// Reset rating images
				getNumber(-1,"child");
				// -1 falls outside every band, so getCircle shows the unknown image and getNumber
				// the number_0 image, clearing the previous domain's result before the new one
				// arrives.
				getCircle(-1,(ImageView) activity.findViewById(R.id.wot_rating_child));
				getNumber(-1,"trust");
				getCircle(-1,(ImageView) activity.findViewById(R.id.wot_rating_trust));
				// Reset item results 
				TextView item_child_view = (TextView) activity.findViewById(R.id.wot_items_child);
				TextView item_trust_view = (TextView) activity.findViewById(R.id.wot_items_trust);
				item_child_view.setText("");
				item_trust_view.setText("");
				((TextView) activity.findViewById(R.id.wot_title)).setText("");
				// Clear the textbox and hide the keyboard
				EditText url_query = (EditText) activity.findViewById(R.id.searchfield);
				url_query.setText("");
				// Hiding the keyboard uses the window token of the same field that held the input.
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(url_query.getWindowToken(), 0);	


		    }
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        
		        // Order matters: dealWithResponse fills the static fields that dealWithQuery then
		        // reads for drawing.
		        dealWithResponse(response);
		        dealWithQuery();
        
                
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		    	// If an error occurs, launch a toast error 
		    	Toast toast = Toast.makeText(context, activity.getString(R.string.url_wot_error), Toast.LENGTH_LONG);
				toast.show();
		    }
		    @Override
            public void onRetry(int retryNo) {
                // Is called when request is retried
            }
		});
	}
	
	/**
	 * Draws whatever the static rating fields hold, then makes the whole rating table a link to
	 * the domain's scorecard page.
	 */
	public void dealWithQuery(){
		drawResult(MyWOTClientQuery.rating_child, MyWOTClientQuery.rating_trust,MyWOTClientQuery.conf_trust,MyWOTClientQuery.conf_child,MyWOTClientQuery.item_trust,MyWOTClientQuery.item_child);
		containerWOTRatings = (TableLayout) activity.findViewById(R.id.wot_layout);  
		containerWOTRatings.setClickable(true);
		containerWOTRatings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The screen name is encoded again at click time because drawResult may have
				// replaced domain_string with the plain name for the title.
				if(Twitter.isTwitterName(domain_string)){
					domain_string = Twitter.encodehostname(domain_string);
				}
				
				// Passing true means the intent carries whiteList rather than the ratings.
				dealWithIntent("https://www.mywot.com/en/scorecard/"+domain_string,true);
			}
		});
	}

	/**
	 * Rates a page of search results with one request: url_str is split on slashes and each piece
	 * is treated as one result's domain, so position i in that split has to match position i in
	 * SearchEngineClient's description, link and title lists.
	 */
	public void getRatingGoogleSearch(String domain) throws JSONException{
		MyWOTClient.get(domain, new AsyncHttpResponseHandler() {
		    @Override
		    public void onStart() {


		    }
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		    	String str_response = new String(response);
		    	String[] domains = MyWOTClientQuery.this.url_str.split("/"); 
		    	ListView lv = (ListView) activity.findViewById(R.id.lv_google_search);
		    	int i = 0;
		    	if(lv != null){
		    		google_results = new ArrayList<SearchEngineResults>();
		    		// One piece or none means there is nothing to rate, so the spinner is hidden
		    		// and an error toast shown, and the list keeps its old adapter.
		    		if(domains.length <= 1){
		    			// Not enough domains to rate
		    			
		    			activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
		    			Toast.makeText(context, activity.getString(R.string.google_search_message_error),Toast.LENGTH_LONG).show();
		    		}else{
		    			
			    		for(String domain : domains){

			    				// Captures the body of this domain's object up to the first
			    				// closing-brace form the pattern allows; for a reply containing
			    				// the domain followed by { "0": [ 72, 45 ], ... }, group 1 is that
			    				// inner text.
			    				Pattern domain_rating = Pattern.compile("\"" + domain.trim() +"\": \\{(.*?)(\\},|\\} \\})");
			    				// Get rating fow every url
			    				Matcher md = domain_rating.matcher(str_response);
			    				String domain_extract = "";
			    				// When the pattern matches more than once the last match wins;
			    				// without a match there is nothing to search, so both scores below
			    				// stay -1.
			    				while(md.find()){
			    					domain_extract = md.group(1).trim(); 
			    				}
			    				
			    				// Get rating for every domain

			    				Pattern trust = Pattern.compile("\"0\": \\[( \\d+), (\\d+ )\\]");
			    				// The pattern needs a space before the score and after the
			    				// confidence, as in "0": [ 72, 45 ], which gives 72 and 45 after
			    				// trim.
			    				Matcher m  = trust.matcher(domain_extract);
			    				// Scores are reset to -1 for each result so one domain never
			    				// inherits the previous domain's values through the static fields.
			    				MyWOTClientQuery.rating_trust = -1;
			    				MyWOTClientQuery.conf_trust = -1;
			    				while (m.find()){
			    					MyWOTClientQuery.rating_trust =  Integer.parseInt(m.group(1).trim());
			    					MyWOTClientQuery.conf_trust = Integer.parseInt(m.group(2).trim());
			    				}
				    			MyWOTClientQuery.rating_child = -1;
				    			MyWOTClientQuery.conf_child = -1;
			    				// Same layout under key "4" for the child-safety score and its
			    				// confidence.
			    				Pattern child = Pattern.compile("\"4\": \\[( \\d+), (\\d+ )\\]");
			    				Matcher mc  = child.matcher(domain_extract);
			    				while (mc.find()){
			    					MyWOTClientQuery.rating_child = Integer.parseInt(mc.group(1).trim());
			    					MyWOTClientQuery.conf_child = Integer.parseInt(mc.group(2).trim());
			    				}

			    				// A new object is made per row but stored in the shared
			    				// google_result field; only the list keeps every row.
			    				google_result = new SearchEngineResults();
								google_result.setDescription(SearchEngineClient.r_descriptions.get(i));
								google_result.setLink(SearchEngineClient.r_links.get(i));
								google_result.setTitle(SearchEngineClient.r_titles.get(i));
			    				// Scores are stored as text because the item click handler parses
			    				// them back out of the row views.
			    				google_result.setTrustRating(Integer.toString(MyWOTClientQuery.rating_trust));
								google_result.setChildRating(Integer.toString(MyWOTClientQuery.rating_child));
								// getCircleSmall maps -1 and out-of-range values to the small
								// unknown icon.
								Drawable drawableTrust = activity.getResources().getDrawable(getCircleSmall(MyWOTClientQuery.rating_trust));
								Drawable drawableChild = activity.getResources().getDrawable(getCircleSmall(MyWOTClientQuery.rating_child));
								google_result.setTrust(drawableTrust);
								google_result.setChild(drawableChild);
								google_results.add(google_result);
								i++;  
			    		}
			
			    		lv.setAdapter(new SearchEngineListAdapter(context, google_results));
			    		// If nextLink is valid we set next button
			    		if(MyWOTTLD.isValidUrl(SearchEngineClient.nextLink) && !SearchEngineClient.nextLink.equals("https://www.google.com")){
			    			ImageButton nextButton = (ImageButton) activity.findViewById(R.id.gs_btn_next);
			    			nextButton.setEnabled(true);
			    			
			    			nextButton.setOnClickListener(new View.OnClickListener() {
			    			// We use this as a new search but with prevLink and nextLink
			    			
								            @Override
								            public void onClick(View v) {
								            	activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
								            	ActionBar actionBar = activity.getActionBar();
									    		// The shared page counter is raised before the new
									    		// search, and the action bar title keeps the text
									    		// before its first dash with the new number
									    		// appended, e.g. "Search - 2" becomes "Search - 3".
									    		WOTGoogleSearchFragment.page++;
									    		if(actionBar != null && actionBar.getTitle() != null){
									    			String[] splitTitle = actionBar.getTitle().toString().split("-");
									    			actionBar.setTitle(splitTitle[0].trim()+ " - "+ Integer.toString(WOTGoogleSearchFragment.page));
									    		}
									    		// Paging is a fresh search on the stored next link.
									    		new SearchEngineClient(context).search(SearchEngineClient.nextLink);
									          	}
					     	 });
			    			
			    		}
			    		// If previous link is valid we set prev button
			    		// It's a new search but with nextLink and prevLink
			    		if(MyWOTTLD.isValidUrl(SearchEngineClient.prevLink) && !SearchEngineClient.prevLink.equals("https://www.google.com")){
			    			ImageButton prevButton = (ImageButton) activity.findViewById(R.id.gs_btn_prev);
			    			prevButton.setEnabled(true);
			    			prevButton.setOnClickListener(new View.OnClickListener() {
								
								            @Override
								            public void onClick(View v) {
								            	activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
								            	ActionBar actionBar = activity.getActionBar();
									    		// Mirrors the next button, with the same
									    		// text-before-dash rule for the title.
									    		WOTGoogleSearchFragment.page--;
									    		if(actionBar != null && actionBar.getTitle() != null){
									    			String[] splitTitle = actionBar.getTitle().toString().split("-");
									    			actionBar.setTitle(splitTitle[0].trim()+ " - "+ Integer.toString(WOTGoogleSearchFragment.page));
									    		}
									    		new SearchEngineClient(context).search(SearchEngineClient.prevLink);
									          	}
					     	 });
			    		}
			    			
			    		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    			
			    			@SuppressWarnings("static-access")
							@Override
			    		    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			    				TextView rating_trust_view = (TextView) view.findViewById(R.id.lv_gs_trust_rating);
			    				TextView rating_child_view = (TextView) view.findViewById(R.id.lv_gs_child_rating);
			    				// We override previous rating 
			    				MyWOTClientQuery.rating_trust = Integer.parseInt(rating_trust_view.getText().toString());
			    				MyWOTClientQuery.rating_child = Integer.parseInt(rating_child_view.getText().toString());
			    				// Same gate as drawResult: with both minimums at 60, trust 72 and
			    				// child 65 pass, trust 72 and child 55 are blocked, and trust 80
			    				// with child -1 is blocked because -1 is below the minimum.
			    				if((MyWOTClientQuery.rating_child >= min_child && MyWOTClientQuery.rating_trust >= min_trust) || (block_unknown == false && MyWOTClientQuery.rating_child == -1 && MyWOTClientQuery.rating_trust == -1)){
				    				// Now we can start the normal process
				    				TextView urlView = (TextView) view.findViewById(R.id.lv_gs_link);
				    				String url = urlView.getText().toString();
				    				// Clearing this flag keeps dealWithIntent from adding the
				    				// new-task flags and from finishing this activity.
				    				BrowsersHistory.comesFromClick = false;
				    				dealWithIntent(url,true);
			    				}else{
			    					Toast toast = Toast.makeText(context, activity.getString(R.string.google_search_message_block), Toast.LENGTH_LONG);
			    					toast.show();
			    				}
			    			}
			    			
			    		}); 
			    		
			    		activity.findViewById(R.id.lv_google_search_container).setVisibility(View.VISIBLE);
			    		activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			    	}
		    	}
		    } 
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// On failure every result is still listed, only without scores or icons, and an
				// error toast is shown; the rows use the same index alignment as the success path.
				String[] domains = MyWOTClientQuery.this.url_str.split("/"); 
		    	ListView lv = (ListView) activity.findViewById(R.id.lv_google_search);
		    	int i = 0;
		    	if(lv != null){
		    		google_results = new ArrayList<SearchEngineResults>();
			    		for(String domain : domains){
			    				google_result = new SearchEngineResults();
			    				google_result.setDescription(SearchEngineClient.r_descriptions.get(i));
			    				google_result.setLink(SearchEngineClient.r_links.get(i));
			    				google_result.setTitle(SearchEngineClient.r_titles.get(i));
			    				google_results.add(google_result);
								i++;  
			    		}
			    		lv.setAdapter(new SearchEngineListAdapter(context, google_results));
			    		
			    		activity.findViewById(R.id.lv_google_search_container).setVisibility(View.VISIBLE);
			    		activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			    		Toast toast = Toast.makeText(context, activity.getString(R.string.url_wot_error), Toast.LENGTH_LONG);
			    		toast.show();
			    	
		    	}

		    }
		    @Override
            public void onRetry(int retryNo) {
                // Is called when request is retried
            }
		});
	}

	/**
	 * Opens url through the browser chooser activity when the user asked to be prompted or when
	 * MyWOTLaunchBrowser reports at least one auto app for the url; otherwise it may show a
	 * ratings toast and then launches the browser straight away.
	 */
	public void dealWithIntent(String url,Boolean whitelisted){
		if(prompt_browser_pref || new MyWOTLaunchBrowser(activity,url).getAutoAppsPackageName().size() > 0){
			Intent i = new Intent(context, MyWOTManageBrowsers.class);
			// After a click that came from elsewhere, the chooser starts in a fresh cleared task
			// and this activity is finished once it has started.
			if(BrowsersHistory.comesFromClick){
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			i.putExtra("intent_url", url);
			/**
			 * If there is only one app associated to the url then we set prompt_new_app to false 
			 * and whiteList to true.
			 * 
			 * If there are multiple apps associated to the url then we set prompt_new_app
			 * to true and whiteList to true.
			 */
			if(new MyWOTLaunchBrowser(activity,url).getAutoAppsPackageName().size() == 1){
				i.putExtra("whiteList", true);
				i.putExtra("prompt_new_app", false);
			}
			if(new MyWOTLaunchBrowser(activity,url).getAutoAppsPackageName().size() > 1){
				i.putExtra("prompt_new_app", true);
				i.putExtra("whiteList", true);
			}
			// whiteList may already be true from the checks above; the ratings are sent only for a
			// url that is not whitelisted, and any flag set above for one or many apps is kept.
			if(whitelisted){
				i.putExtra("whiteList", true);
			}else{
				i.putExtra("rating_child", MyWOTClientQuery.rating_child);
				i.putExtra("rating_trust", MyWOTClientQuery.rating_trust);
			}
			activity.startActivity(i);
			if(BrowsersHistory.comesFromClick){
				activity.finish();
			}
		}else{
			// We use the toast only if it's necessary
			if(disable_notifications==false && !whitelisted){
		    	// Obtengo LayoutInflater
		    	LayoutInflater inflater = activity.getLayoutInflater();
		    	// Inflates the shared ratings toast layout; unlike in dealWithResult, its domain
		    	// text is not filled in here.
		    	View toastView = inflater.inflate(R.layout.toast_ratings,(ViewGroup) activity.findViewById(R.id.toast_ratings));
		    	
				/**
				 * Create your Toast 
				 */
		    	
				Toast toast = new Toast(context);
				toast.setDuration(Toast.LENGTH_LONG);
				ImageView toast_ico_trust = (ImageView) toastView.findViewById(R.id.toast_trust_ico); 
				ImageView toast_ico_child = (ImageView) toastView.findViewById(R.id.toast_child_ico);
				
				// The icons reflect the static scores as they stand when this runs.
				getCircle(MyWOTClientQuery.rating_child,toast_ico_child);
				getCircle(MyWOTClientQuery.rating_trust,toast_ico_trust);
				
				// Se establece la vista  
				toast.setView(toastView);
				toast.show();
			}
			// The browser is launched whether or not the toast was shown.
			new MyWOTLaunchBrowser(activity,url).launchBrowser();

		}
	}

	/**
	 * Paints a full result onto the activity only if button_valid_url, button_show_comment and
	 * button_show_rating all exist in its layout, and does nothing otherwise. It also wires the
	 * whitelist, comments and rating buttons and decides whether the go button allows or blocks
	 * the URL.
	 */
	public void drawResult(int rating_child,int rating_trust,int conf_trust,int conf_child,List<Integer> item_trust,List<Integer> item_child){
		 
		button_valid_url = (FancyButton) activity.findViewById(R.id.button_valid_url);
		final LinearLayout buttons_action_container = (LinearLayout)  activity.findViewById(R.id.buttons_action_container);
		
		if(button_valid_url != null ){ 
			final LinearLayout url_form = (LinearLayout)  activity.findViewById(R.id.url_form);
			final FancyButton button_show_comment  = (FancyButton) activity.findViewById(R.id.button_show_comment);
			final FancyButton button_add_whitelist = (FancyButton) activity.findViewById(R.id.button_add_fav);
			if(button_show_comment != null){
				buttons_action_container.setVisibility(View.VISIBLE);
				final FancyButton button_show_rating = (FancyButton) activity.findViewById(R.id.button_show_rating);
				if(button_show_rating != null){
					// Check if the domain is already in the whitelist
					SQLiteDatabase db;
					// The singleton helper opens the database here; the DAO lookup uses
					// domain_string, which is still null if the constructor URL was malformed.
					WOTSqlite ws = 	WOTSqlite.getInstance(context, WOTSqlite.DB_NAME, null, WOTSqlite.DB_VERSION);

					db = ws.open(); // Open database now
					WOTWhiteList wotWhiteList = new WOTWhiteListDAO(context,db).getWOTWhiteListByDomainName(domain_string);
					// The add-to-whitelist button is hidden only when an entry exists and carries
					// a date.
					if(wotWhiteList != null){
						if(wotWhiteList.getDate() != null){
							button_add_whitelist.setVisibility(View.GONE);
						}
					}
					
					button_add_whitelist.setOnClickListener(new View.OnClickListener() {
						
							@Override
							public void onClick(View v) {
								// Passes this instance, which implements OnDeleteDomainInterface,
								// to the task; the button hides at once without waiting for the
								// insert to finish.
								new ManageWhiteListAsyncTask(activity, ManageWhiteListAsyncTask.ACTION_INSERT_DOMAIN,domain_string,0,MyWOTClientQuery.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								button_add_whitelist.setVisibility(View.GONE);
							}
					});

					// Swaps the rating view for the comments view; the feed is requested only on
					// the first click, and later clicks just show the list already there.
					button_show_comment.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							activity.findViewById(R.id.wot_layout).setVisibility(View.GONE);
							buttons_action_container.setVisibility(View.GONE);
							activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
							button_show_rating.setVisibility(View.VISIBLE);
							if(url_form != null ){
								url_form.setVisibility(View.GONE);
							}
							
							if(commentLoaded == false){
								if(Twitter.isTwitterName(domain_string)){
									domain_string = Twitter.encodehostname(domain_string);
								}
								RSSClient rss = new RSSClient(activity, false);
								rss.queryRSS("https://www.mywot.com/en/scorecard/"+domain_string+"/feed");
								commentLoaded = true;
								// The rating button is made unclickable after the first feed
								// request.
								button_show_rating.setClickable(false);
							}else{
								activity.findViewById(R.id.rss_list_item_container).setVisibility(View.VISIBLE);
								activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
								button_show_rating.setVisibility(View.VISIBLE);
							}
							
							
						}
					});
					
					// Reverses the comments swap: the rating table and action buttons become
					// visible, and the comments and spinner are hidden.
					button_show_rating.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if(url_form != null ){
								url_form.setVisibility(View.VISIBLE);
							}
							activity.findViewById(R.id.wot_layout).setVisibility(View.VISIBLE);
							activity.findViewById(R.id.rss_list_item_container).setVisibility(View.GONE);
							activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
							
							button_show_rating.setVisibility(View.GONE);
							buttons_action_container.setVisibility(View.VISIBLE);
							
							
						
						}
					});
					
					/**
					 *  Draw trust
					 */
					getCircle(rating_trust,(ImageView) activity.findViewById(R.id.wot_rating_trust));
					// Confidence images; getNumber picks the trust or child view from the type
					// string.
					getNumber(conf_trust,"trust");
					getNumber(conf_child,"child");
					/**
					 *   Draw child
					 */
  					getCircle(rating_child,(ImageView) activity.findViewById(R.id.wot_rating_child));
  					/**
  					* Draw items
  					*/
  					TextView item_child_view = (TextView) activity.findViewById(R.id.wot_items_child);
  					TextView item_trust_view = (TextView) activity.findViewById(R.id.wot_items_trust);
  					
					// Builds one line per category, "- " plus its description, with CRLF between
					// lines; e.g. codes [101, 205] give two lines, the first without a leading
					// break because i is 0.
					int i = 0;
					if(item_child != null){

	  					for(Integer hook:item_child){
	  						if(i > 0){
		  						item_child_view.setText(item_child_view.getText().toString() + "\r\n" + "- "+ item_wot.get(hook));
	  						}else{
		  						item_child_view.setText("- "+ item_wot.get(hook)); 
	  						}
	  						i++; 
	  					}
					}
  					
  					// The counter restarts so the trust list also starts without a leading line
  					// break.
  					i = 0;
					if(item_trust != null){
	  					for(Integer hook:item_trust){  
	  						if(i > 0){
		  						item_trust_view.setText(item_trust_view.getText().toString()  + "\r\n"+ "- "+item_wot.get(hook));	
	  						}else{
		  						item_trust_view.setText("- "+item_wot.get(hook));	 
	  						}
	  						i++;
	  					} 
					}  					
  					/**
  					 * Set the link
  					 */

  					if((rating_child >= min_child && rating_trust >= min_trust) || (block_unknown == false && rating_child == -1 && rating_trust == -1)){
						// Set link button style to valid
						button_valid_url.setText(activity.getString(R.string.btn_go));
						// Passing case, green go button: with the prompt preference off it
						// launches url_str directly; otherwise it opens the chooser marked
						// whitelisted and finishes this activity.
						button_valid_url.setIconResource("\uf00c");
						button_valid_url.setBackgroundColor(activity.getResources().getColor(R.color.button_green));
						button_valid_url.setFocusBackgroundColor(activity.getResources().getColor(R.color.button_green_focus));
						button_valid_url.setBorderColor(activity.getResources().getColor(R.color.button_green_border));
	
  						button_valid_url.setOnClickListener(new View.OnClickListener() {
							            @Override
							            public void onClick(View v) {
							            	if(!prompt_browser_pref){
							            		new MyWOTLaunchBrowser(activity,url_str).launchBrowser();
							            	}else{
												Intent i = new Intent(activity.getBaseContext(), MyWOTManageBrowsers.class);
												i.putExtra("intent_url", url_str);
												i.putExtra("whiteList", true);
												activity.startActivity(i);
												activity.finish();
							            	}
	
							          	}
			     	 });
  					}else{
  						// Failing case, red quit button: it sends the task to the back instead of
  						// opening the URL.
  						button_valid_url.setText(activity.getString(R.string.btn_quit));
  						button_valid_url.setBackgroundColor(activity.getResources().getColor(R.color.button_red));
  						button_valid_url.setFocusBackgroundColor(activity.getResources().getColor(R.color.button_red_focus));
  						button_valid_url.setBorderColor(activity.getResources().getColor(R.color.button_red_border));
  						button_valid_url.setIconResource("\uf00d");
  						button_valid_url.setOnClickListener(new View.OnClickListener() {
							            @Override
							            public void onClick(View v) {
							            	activity.moveTaskToBack(true);
							          	}
			     	 });
  					}
  					/**
  					 * There is default value, then we set exceptions here
  					 */
  					if(rating_child == -1 && rating_trust == -1){
						// Runs last and replaces the listener set above when both scores are
						// unknown: allowed unknowns launch the browser directly even with the
						// prompt preference on, and blocked unknowns finish the activity rather
						// than moving the task back.
						if(block_unknown == false){
							button_valid_url.setText(activity.getString(R.string.btn_go));
							button_valid_url.setIconResource("\uf00c");
							button_valid_url.setBackgroundColor(activity.getResources().getColor(R.color.button_green));
							button_valid_url.setFocusBackgroundColor(activity.getResources().getColor(R.color.button_green_focus));
							button_valid_url.setBorderColor(activity.getResources().getColor(R.color.button_green_border));

							button_valid_url.setOnClickListener(new View.OnClickListener() {
								           
								            @Override
								            public void onClick(View v) {
								            	 new MyWOTLaunchBrowser(activity,url_str).launchBrowser();
								          	}
				     	 });
						}else{
							button_valid_url.setText(activity.getString(R.string.btn_quit));
	  						button_valid_url.setBackgroundColor(activity.getResources().getColor(R.color.button_red));
	  						button_valid_url.setFocusBackgroundColor(activity.getResources().getColor(R.color.button_red_focus));
	  						button_valid_url.setBorderColor(activity.getResources().getColor(R.color.button_red_border));
	  						button_valid_url.setIconResource("\uf00d");
	  						button_valid_url.setOnClickListener(new View.OnClickListener() {
								            @Override
								            public void onClick(View v) {
								            	activity.finish();
								          	}
				     	 });
						}
  					}
  				
  					TextView domain_title_view = (TextView) activity.findViewById(R.id.wot_title); 	
  					
  					// Falls back to the registrable domain of url_str when the constructor could
  					// not parse a host; a URISyntaxException leaves it null.
  					if(domain_string == null){

  						try {
  							domain_string = MyWOTTLD.getTopPrivateDomain(url_str);
  						} catch (URISyntaxException e1) {
  							e1.printStackTrace();
  						}
  					}else{
  						// The title shows the plain Twitter name; this also changes domain_string,
  						// which is why the later scorecard and feed clicks encode it again.
  						if(domain_string.contains("twitter.com")){
  							domain_string = Twitter.getTwitterName(domain_string);
  						}
  					}

  					domain_title_view.setText(domain_string);
				}	
			}
		}
	}

	/**
	 * Loads a cached record into the same static fields dealWithResponse fills, so drawing and
	 * dealWithResult behave the same on cached data; the category lists are rebuilt from their
	 * stored string form.
	 */
	public void dealWithResponseCached(WOTRatings wotRatings){
		MyWOTClientQuery.rating_trust = wotRatings.getTrustworthiness(); 
        MyWOTClientQuery.rating_child = wotRatings.getChildSafety();
        MyWOTClientQuery.conf_trust = wotRatings.getTrustworthinessConfidence();
        MyWOTClientQuery.conf_child = wotRatings.getChildSafetyConfidence();
        MyWOTClientQuery.item_trust = MyWOTCache.StringToListConversion(wotRatings.getTrustworthinessItems());
        MyWOTClientQuery.item_child = MyWOTCache.StringToListConversion(wotRatings.getChildSafetyItems());
	}
	
	/**
	 * Parses the raw reply text with regexes rather than a JSON parser, fills every static rating
	 * field, then caches the result under domain_string on a background thread.
	 */
	public void dealWithResponse(byte[] response){
		String str_response = new String(response);

        // Get trust from response
		Pattern trust = Pattern.compile("\"0\": \\[( \\d+), (\\d+ )\\]");
		Matcher m  = trust.matcher(str_response);
		// The -1 defaults survive when the key is missing, and when it appears several times the
		// last match wins; "0": [ 72, 45 ] gives trust 72 and confidence 45.
		MyWOTClientQuery.rating_trust = -1;
		MyWOTClientQuery.conf_trust = -1;
		while (m.find()){
			MyWOTClientQuery.rating_trust =  Integer.parseInt(m.group(1).trim());
			MyWOTClientQuery.conf_trust = Integer.parseInt(m.group(2).trim());
		}

		// Get child rating from response
		MyWOTClientQuery.rating_child = -1;
		MyWOTClientQuery.conf_child = -1;
		// Child safety uses key "4" with the same spacing rules.
		Pattern child = Pattern.compile("\"4\": \\[( \\d+), (\\d+ )\\]");
		Matcher mc  = child.matcher(str_response);
		while (mc.find()){
			MyWOTClientQuery.rating_child = Integer.parseInt(mc.group(1).trim());
			MyWOTClientQuery.conf_child = Integer.parseInt(mc.group(2).trim());
		}

		// Get problems
		int item_temp;
		// Matches any quoted number followed by a colon and a plain number, e.g. "101": 92; the
		// score arrays do not match because a bracket follows their colon.
		Pattern item = Pattern.compile("\"(\\d+)\": \\d+[,]{0,1}");
		Matcher mi  = item.matcher(str_response);
		int i_trust = 0;
		int i_child = 0;
		// Fresh lists replace the static ones, so anyone still holding the old lists keeps the old
		// values.
		item_child = new ArrayList<Integer>();
		item_trust = new ArrayList<Integer>();
		while (mi.find()){
			item_temp =  Integer.parseInt(mi.group(1).trim());
			// Codes of 100 or less are dropped; with "101": 92, "205": 40, "402": 30 the result is
			// item_trust [101, 205] and item_child [402], while 400 and 500 themselves go to
			// trust.
			if(item_temp > 100){
				if(item_temp > 400 && item_temp < 500){
					item_child.add(item_temp);
					i_child++;
				}else{
					item_trust.add(item_temp);
					i_trust++;
				}
			}
		}
		
		// Cache the ratings
		WOTRatings wotRatings = new WOTRatings(domain_string,rating_trust,rating_child,conf_trust,conf_child,MyWOTCache.listToStringConversion(item_trust),MyWOTCache.listToStringConversion(item_child));
		// The insert runs on the thread pool; the drawing that follows in getRating does not wait
		// for it.
		new ManageRatingsAsyncTask(context,ManageRatingsAsyncTask.ACTION_INSERT,wotRatings,0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}
	
	/**
	 * Lets a URL through or blocks it. Passing URLs may show a ratings toast, are opened via
	 * browser or chooser only when BrowsersHistory.comesFromClick is set, and are saved as the
	 * last visited domain; failing ones open MyWOTDisplayResultActivity with every score. Context
	 * must be an Activity in the branches that cast it.
	 */
	public void dealWithResult(String domain,String finalUrl_str){		
		// Same gate as drawResult, reading the static fields through this.
		if((this.rating_child >= this.min_child && this.rating_trust >= this.min_trust) || (this.block_unknown == false && this.rating_child == -1 && this.rating_trust == -1)){

    		// We use the toast only if it's necessary
    		if(disable_notifications==false){
	    		// Obtengo LayoutInflater
	    		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		// Inflated without a parent because the toast needs no activity view tree.
	    		View toastView = inflater.inflate(R.layout.toast_ratings, null);
	    		
	    		TextView domainText = (TextView) toastView.findViewById(R.id.domain_toast_wot_ratings);
	    		// Twitter domains are shown by their plain name in the toast, and that plain name
	    		// is also what gets saved below.
	    		if(domain.contains("twitter.com")){
	    			domain = Twitter.getTwitterName(domain);
	    		}
	    		domainText.setText(domain);
	    		
	    		Toast toast = new Toast(context);
				toast.setDuration(Toast.LENGTH_LONG);
				ImageView toast_ico_trust = (ImageView) toastView.findViewById(R.id.toast_trust_ico);
				ImageView toast_ico_child = (ImageView) toastView.findViewById(R.id.toast_child_ico);
				
				getCircle(this.rating_child,toast_ico_child);
				getCircle(this.rating_trust,toast_ico_trust);
				
				// Se establece la vista  
				toast.setView(toastView);
				toast.show();
    		}

    		if(BrowsersHistory.comesFromClick){
				// Reads the preference again instead of the field, so the value stored right now
				// decides.
				Boolean prompt_browser_pref = context.getSharedPreferences("MyWOT_prefs", context.MODE_PRIVATE).getBoolean("sp_prompt_browser",true);
				
				if(!prompt_browser_pref){
					new MyWOTLaunchBrowser((Activity) context,finalUrl_str).launchBrowser();
            	}else{
					Intent i = new Intent(context, MyWOTManageBrowsers.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.putExtra("whiteList", true);
					i.putExtra("intent_url", finalUrl_str);
					context.startActivity(i);
					((Activity) context).finish();
            	}
    		}
    		/**
    		 * Save last visited domain here
    		 */
            SharedPreferences.Editor editor = context.getSharedPreferences("MyWOT_prefs",context.MODE_PRIVATE).edit();
			editor.putString("sp_last_visited_domain", domain);
			editor.apply();
		}else{

	        // Blocked case: scores, confidences, category lists, URL and domain go to the result
	        // activity in one bundle, started in a new cleared task.
	        Intent intent = new Intent(context,MyWOTDisplayResultActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Bundle b = new Bundle();
            b.putInt("rating_child", this.rating_child);
            b.putInt("rating_trust", this.rating_trust);
            b.putInt("conf_trust", this.conf_trust);
            b.putInt("conf_child", this.conf_child);
            b.putString("service_url", finalUrl_str);
            b.putString("domain_string", domain);
            // The cast holds for the lists dealWithResponse builds, which are ArrayLists.
            b.putIntegerArrayList("item_trust", (ArrayList<Integer>) this.item_trust);
            b.putIntegerArrayList("item_child", (ArrayList<Integer>) this.item_child);
            intent.putExtras(b);
            // Reset last visited domain
            SharedPreferences.Editor editor = context.getSharedPreferences("MyWOT_prefs",context.MODE_PRIVATE).edit();
			// Overwritten with an empty string so a blocked domain is never kept as the last
			// visited one.
			editor.putString("sp_last_visited_domain", "");
			editor.apply();
			
            context.startActivity(intent);
            if(BrowsersHistory.comesFromClick){
            	((Activity) context).finish();
            }
		}
	}
	/** Sets a circle image based on the rating **/

	public static void getCircle(int rating,ImageView imgTrust){
		// Bands of 20: e.g. 19 gives very_poor, 59 unsatisfied, 60 good and 100 very_good, while
		// -1 or anything above 100 gives unknown.
		try{
			if (rating >=  0 && rating < 20) {
				imgTrust.setImageResource(R.drawable.very_poor);
			}else if(20 <= rating && rating < 40){
				imgTrust.setImageResource(R.drawable.poor);
			}else if(40 <= rating && rating < 60){
				imgTrust.setImageResource(R.drawable.unsatisfied);
			}else if(60 <= rating && rating < 80){
				imgTrust.setImageResource(R.drawable.good);
			}else if(80 <= rating && rating <= 100){
				imgTrust.setImageResource(R.drawable.very_good);
			}else{
				imgTrust.setImageResource(R.drawable.unknown);
			}
		}catch(Exception e){
			imgTrust.setImageResource(R.drawable.unknown);
		}
	}

	/**
	 * Maps a confidence value to one of six images in the child or trust slot; any type string
	 * other than "child" selects the trust slot. Bands 0-5, 6-15, 16-19, 20-29, 30-40 and 41-100
	 * give number_0 to number_5, since 40 is caught by the earlier branch; negatives and values
	 * over 100 fall back to number_0.
	 */
	private void getNumber(int number,String type){
		ImageView imgTrust;
		if(type.equals("child")){
			imgTrust = (ImageView) activity.findViewById(R.id.wot_number_child);
		}else{
			imgTrust = (ImageView) activity.findViewById(R.id.wot_number_trust);
		}
		try{
			if (number >=  0 && number < 6) {
				imgTrust.setImageResource(R.drawable.number_0);
			}else if(6 <= number && number < 16){
				imgTrust.setImageResource(R.drawable.number_1);
			}else if(16 <= number && number < 20){
				imgTrust.setImageResource(R.drawable.number_2);
			}else if(20 <= number && number < 30){
				imgTrust.setImageResource(R.drawable.number_3);
			}else if(30 <= number && number <= 40){
				imgTrust.setImageResource(R.drawable.number_4);
			}else if(40 <= number && number <= 100){
				imgTrust.setImageResource(R.drawable.number_5);
			}else{
				imgTrust.setImageResource(R.drawable.number_0);
			}
		}catch(Exception e){
			imgTrust.setImageResource(R.drawable.number_0);
		}
	}

	/**
	 * Same 20-point bands as getCircle, but returns the small drawable ID used for list rows; -1
	 * returns unknown_s.
	 */
	public int getCircleSmall(int rating){
		if(rating >=  0 && rating < 20){
			return R.drawable.very_poor_s;
		}else if(20 <= rating && rating < 40){
			return R.drawable.poor_s;
		}else if(40 <= rating && rating < 60){
			return R.drawable.unsatisfied_s;
		}else if(60 <= rating && rating < 80){
			return R.drawable.good_s;
		}else if(80 <= rating && rating <= 100){
			return R.drawable.very_good_s;
		}else {
			return R.drawable.unknown_s;
		}
	}

	/**
	 * Callback from the whitelist task this instance is handed to; it ignores position and turns
	 * the go button green with a listener that launches url_str directly. drawResult must have run
	 * first, since that is where button_valid_url is assigned.
	 */
	@Override
	public void onDeleteDomainInterface(int position) {
		button_valid_url.setText(activity.getString(R.string.btn_go));
		button_valid_url.setIconResource("\uf00c");
		button_valid_url.setBackgroundColor(activity.getResources().getColor(R.color.button_green));
		button_valid_url.setFocusBackgroundColor(activity.getResources().getColor(R.color.button_green_focus));
		button_valid_url.setBorderColor(activity.getResources().getColor(R.color.button_green_border));
		
		button_valid_url.setOnClickListener(new View.OnClickListener() {
			           
			            @Override
			            public void onClick(View v) {
			            	 new MyWOTLaunchBrowser(activity,url_str).launchBrowser();
			          	}
	 });
		
		
	}
	
	
}
