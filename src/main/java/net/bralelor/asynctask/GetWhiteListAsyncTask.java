/*
 * Loads the whitelist entries that match a filter from the SQLite database on a background thread,
 * then hands them to a listener on the UI thread. doInBackground stores the DAO result in a field,
 * and onPostExecute passes that field on, so the listener only sees the list once the query has
 * finished.
 */
package net.bralelor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

import net.bralelor.Interfaces.OnGetWhiteListInterface;
import net.bralelor.sqlite.WOTSqlite;
import net.bralelor.sqlite.WOTWhiteList;
import net.bralelor.sqlite.WOTWhiteListDAO;

/**
 * This class is used to retrieve a WOT whitelist from database
 */
public class GetWhiteListAsyncTask extends AsyncTask<Void, Void, Void> {
	
	private Context context;
	private ArrayList<WOTWhiteList> whiteLists;
	private OnGetWhiteListInterface listener;
	private String filter;

	public GetWhiteListAsyncTask (Context c, String filter, OnGetWhiteListInterface listener)
	{
		this.context = c;
		this.filter = filter;
		this.listener = listener;
		
	}

	@Override
	protected Void doInBackground(Void... params) {
	SQLiteDatabase db;  
	db = WOTSqlite.getInstance(this.context,
			WOTSqlite.DB_NAME,
			null,
			WOTSqlite.DB_VERSION).open();
		
		// The filter goes to the DAO unchanged, and whatever list the DAO returns is what the
		// listener receives.
		whiteLists = new WOTWhiteListDAO(this.context, db).getWOTWhiteListByFilter(filter);
		return null;
	}
	
    @Override
	protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
		// Runs on the UI thread after doInBackground returns, so the listener can update views
		// directly.
		this.listener.onGetWhiteListInterface(whiteLists);
	}
        
	
}
