/*
 * Carries the domain and date text shown in one whitelist row, through plain getters and setters
 * with no checks.
 */
package net.bralelor.whitelist;

/**
 * One row of the whitelist screen.
 */
public class WhiteList {

    private String domain;
    private String date;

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
