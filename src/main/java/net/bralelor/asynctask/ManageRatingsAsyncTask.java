/*
 * Changes the cached ratings table on a background thread, choosing the operation from an action
 * code passed at construction. ACTION_REMOVE passes the hour count to the DAO's removeDomain.
 * ACTION_UPDATE writes the given ratings. ACTION_INSERT first looks up the domain's cached row and
 * then inserts, refreshes or leaves it. There is no onPostExecute, so callers get no completion
 * signal.
 */
package net.bralelor.asynctask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.Calendar;
import java.util.Date;

import net.bralelor.mywot.MyWOTCache;
import net.bralelor.sqlite.WOTRatings;
import net.bralelor.sqlite.WOTRatingsDAO;
import net.bralelor.sqlite.WOTSqlite;

/**
 *  This class is responsible for managing the SQLite 
 *  database's rating table
 * 
 */
public class ManageRatingsAsyncTask extends AsyncTask<Void, Void, Void> {
	
	private Context context;
	private int actionType;
	private WOTRatings wotRatings;
	/**
	 * Age threshold in hours. ACTION_INSERT uses it to decide whether a cached row is stale, and
	 * ACTION_REMOVE passes it to removeDomain.
	 */
	private int hours;
	public static final int ACTION_REMOVE= 0;
	public static final int ACTION_INSERT = 1;
	public static final int ACTION_UPDATE= 2;
		
	public ManageRatingsAsyncTask (Context c, int type, WOTRatings wotRatings, int hours)
	{
		this.context = c;
		this.actionType = type;
		this.wotRatings = wotRatings;
		this.hours = hours;
	}

	@Override
	protected Void doInBackground(Void... params) {
	SQLiteDatabase db;  
	WOTRatings oldWOTRatings ;
	db = WOTSqlite.getInstance(this.context,
			WOTSqlite.DB_NAME,
			null,
			WOTSqlite.DB_VERSION).open();
		
		
		
		// Any action code other than the three constants falls to default and does nothing.
		switch (this.actionType) {
		case ACTION_REMOVE:
			new WOTRatingsDAO(this.context, db).removeDomain(this.hours);
			break;
		case ACTION_INSERT:
				oldWOTRatings = new WOTRatingsDAO(this.context, db).getWOTRatingsByDomainName(this.wotRatings.getDomain());
				// A null lookup result means the domain has no cached row, so a fresh row is
				// inserted.
				if (oldWOTRatings != null) {
					if (oldWOTRatings.getDate() != null) {
						// Only refresh the cached entry when it is older than the given number of hours
						Date dateOld = new MyWOTCache(this.context).stringToDate(oldWOTRatings.getDate());
						Calendar calendar = Calendar.getInstance();
						// Subtracting hours from the current time gives the staleness cutoff. For
						// example, with hours = 24 a row dated 30 hours ago is before the cutoff
						// and gets updated, while one dated 2 hours ago is left unchanged.
						calendar.add(Calendar.HOUR_OF_DAY, this.hours*-1);
						Date date = new Date(calendar.getTimeInMillis());
						if (dateOld.before(date)) {
							// updateDomain matches rows by id, which the new ratings take from the cached row.
							this.wotRatings.setId(oldWOTRatings.getId());
							new WOTRatingsDAO(this.context, db).updateDomain(this.wotRatings);
						}
					} else {
						// A cached row with no date cannot be aged, so the new ratings are
						// inserted.
						new WOTRatingsDAO(this.context, db).insertDomain(this.wotRatings);
					}
				} else {
					new WOTRatingsDAO(this.context, db).insertDomain(this.wotRatings);
				}
			
			break;
		case ACTION_UPDATE:
			new WOTRatingsDAO(this.context, db).updateDomain(this.wotRatings);
			break;
		default:
			break;
		}
	return null;
}
    
}
