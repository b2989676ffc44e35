/*
 * Looks up the cached ratings for a domain on a background thread and passes them to a listener on
 * the UI thread. The result is stored in a field during doInBackground and read in onPostExecute.
 * The URL string is not part of the lookup. It travels alongside so the listener can match the
 * result to the page that asked for it.
 */
package net.bralelor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import net.bralelor.Interfaces.OnRetrieveRatingsInterface;
import net.bralelor.sqlite.WOTRatings;
import net.bralelor.sqlite.WOTRatingsDAO;
import net.bralelor.sqlite.WOTSqlite;

/**
 * This class is used to retrieve the ratings information from the cache database.
 */
public class RetrieveRatingsAsyncTask extends AsyncTask<Void, Void, Void> {
	
	private Context context;
	private WOTRatings wotRatings;
	private OnRetrieveRatingsInterface listener;
	private String domain;
	/**
	 * Only echoed back to the listener and never used in the query.
	 */
	private String url_str;
	
	public RetrieveRatingsAsyncTask (Context c, String domain, String url_str, OnRetrieveRatingsInterface listener)
	{
		this.context = c;
		this.listener = listener;
		this.domain = domain;
		this.url_str = url_str;
	}

	@Override
	protected Void doInBackground(Void... params) {
	SQLiteDatabase db;  
	db = WOTSqlite.getInstance(this.context,
			WOTSqlite.DB_NAME,
			null,
			WOTSqlite.DB_VERSION).open();
		
		wotRatings = new WOTRatingsDAO(this.context, db).getWOTRatingsByDomainName(this.domain);
		
		 
	return null;
}
    
    @Override
	protected void onPostExecute(Void result) {
		// Passes whatever the lookup returned, which can be null when the domain has no cached
		// row, as the null check in the ratings insert path also expects.
		this.listener.OnRetrieveRatingsInterface(this.url_str, this.wotRatings);
	}
    
}
