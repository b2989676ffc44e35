/*
 * Mirrors one whitelist table row through plain accessors. allSubDomains is an int rather than a
 * boolean, the date is stored as text, and neither is checked.
 */
package net.bralelor.sqlite;

/**
 * Plain holder for one WHISTELISTED_DOMAINS row.
 */
public class WOTWhiteList {

	private int id;
	private int allSubDomains;
	private String domain;
	private String date;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getAllSubDomains() {
		return allSubDomains;
	}
	public void setAllSubDomains(int allSubDomains) {
		this.allSubDomains = allSubDomains;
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
