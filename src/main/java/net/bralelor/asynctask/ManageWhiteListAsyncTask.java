/*
 * Adds a domain to the whitelist table or removes it on a background thread, then calls the
 * listener on the UI thread. Insertion first looks the domain up so that an existing dated entry
 * is not added again. The list position given at construction is never used by the database work.
 * It is only handed back to the listener so the caller can update the matching row.
 */
package net.bralelor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import net.bralelor.Interfaces.OnDeleteDomainInterface;
import net.bralelor.sqlite.WOTSqlite;
import net.bralelor.sqlite.WOTWhiteList;
import net.bralelor.sqlite.WOTWhiteListDAO;

/**
 * This class is responsible for Insert / Delete to the whitelisted domains
 */
public class ManageWhiteListAsyncTask extends AsyncTask<Void, Void, Void> {
	
	private Context context;
	private int actionType;
	private String domain;
	private OnDeleteDomainInterface listener;
	/**
	 * Opaque to this class and returned to the listener as it was given.
	 */
	int position;
	public static final int ACTION_REMOVE_DOMAIN = 0;
	public static final int ACTION_INSERT_DOMAIN = 1;
		
	public ManageWhiteListAsyncTask (Context c, int type, String domain, int position, OnDeleteDomainInterface listener)
	{
		this.context = c;
		this.actionType = type;
		this.domain = domain;
		this.position = position;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
	SQLiteDatabase db;  
	WOTWhiteList isWhiteListed;
	db = WOTSqlite.getInstance(this.context,
			WOTSqlite.DB_NAME,
			null,
			WOTSqlite.DB_VERSION).open();
		
		switch (this.actionType) {
		case ACTION_REMOVE_DOMAIN:
			new WOTWhiteListDAO(this.context, db).removeDomain(domain);
			break;
		case ACTION_INSERT_DOMAIN:
			// first check if the domain is already in the whitelist
			isWhiteListed = new WOTWhiteListDAO(this.context, db).getWOTWhiteListByDomainName(domain);
			// Inserts only when there is no entry or the entry has no date. A second insert of a
			// domain whose entry has a date therefore changes nothing.
			if (isWhiteListed == null || isWhiteListed.getDate() == null) {
			new WOTWhiteListDAO(this.context, db).insertDomain(domain, 0);
			} 
			break;
		default:
			break;
		}
		
		 
	return null;
}
    
	@Override
	protected void onPostExecute(Void aVoid) {
	    super.onPostExecute(aVoid);
		// Called after both removal and insertion, not only after removal, once the background
		// work has finished.
		this.listener.onDeleteDomainInterface(position);
	}
    
}
