/*
 * Holds one cached set of ratings for a domain as a plain mutable bean that mirrors a row of the
 * WOT_RATINGS table. WOTRatingsDAO fills it from a cursor on reads and copies its values into
 * ContentValues on writes.
 */
package net.bralelor.sqlite;

public class WOTRatings {
	
	/**
	 * Row key. It stays 0 until it is set from a loaded row, and updateDomain uses it to pick
	 * which row to change.
	 */
	private int id;
	private int trustworthiness;
	private int childSafety;
	private int trustworthinessConfidence;
	private int childSafetyConfidence;
	private String trustworthinessItems;
	private String childSafetyItems;
	private String domain;
	/**
	 * Timestamp text as read back from the table. Writes ignore it, because the DAO stamps the
	 * current time itself.
	 */
	private String date;
	
	public WOTRatings() {
		
	}
	
	/**
	 * Leaves id at 0 and date null, so an object built here suits an insert, not an update of an
	 * existing row.
	 */
	public WOTRatings(
			String domain,
			int trustworthiness,
			int childSafety,
			int trustworthinessConfidence,
			int childSafetyConfidence,
			String trustworthinessItems,
			String childSafetyItems) {
		this.trustworthiness = trustworthiness;
		this.childSafety = childSafety;
		this.trustworthinessConfidence = trustworthinessConfidence;
		this.childSafetyConfidence = childSafetyConfidence;
		this.trustworthinessItems = trustworthinessItems;
		this.childSafetyItems = childSafetyItems;
		this.domain = domain;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getTrustworthiness() {
		return trustworthiness;
	}
	public void setTrustworthiness(int trustworthiness) {
		this.trustworthiness = trustworthiness;
	}
	public int getChildSafety() {
		return childSafety;
	}
	public void setChildSafety(int childSafety) {
		this.childSafety = childSafety;
	}
	public int getTrustworthinessConfidence() {
		return trustworthinessConfidence;
	}
	public void setTrustworthinessConfidence(int trustworthinessConfidence) {
		this.trustworthinessConfidence = trustworthinessConfidence;
	}
	public int getChildSafetyConfidence() {
		return childSafetyConfidence;
	}
	public void setChildSafetyConfidence(int childSafetyConfidence) {
		this.childSafetyConfidence = childSafetyConfidence;
	}
	public String getTrustworthinessItems() {
		return trustworthinessItems;
	}
	public void setTrustworthinessItems(String trustworthinessItems) {
		this.trustworthinessItems = trustworthinessItems;
	}
	public String getChildSafetyItems() {
		return childSafetyItems;
	}
	public void setChildSafetyItems(String childSafetyItems) {
		this.childSafetyItems = childSafetyItems;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
	
	
}
