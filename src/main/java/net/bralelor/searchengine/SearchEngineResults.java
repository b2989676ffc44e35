/*
 * Carries one result row: title, link and description, plus each rating twice, as text and as a
 * ready Drawable. All fields are set and read through plain accessors.
 */
package net.bralelor.searchengine;

import android.graphics.drawable.Drawable;

/**
 * One search result with its ratings, as text ("-1" when unknown) and as circles.
 */
public class SearchEngineResults {

    private String title;
    private String link;
    private String description;
    /**
     * Ratings are stored as strings, so numeric comparisons need parsing, and the unknown marker
     * is a string rather than a number.
     */
    private String trustRating;
    private String childRating;
    /**
     * The Drawables are held exactly as given; this class does not choose a circle to match a
     * rating, so the caller must keep the two consistent.
     */
    private Drawable trust;
    private Drawable child;

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getTrustRating() {
        return trustRating;
    }
    public void setTrustRating(String trustRating) {
        this.trustRating = trustRating;
    }
    public String getChildRating() {
        return childRating;
    }
    public void setChildRating(String childRating) {
        this.childRating = childRating;
    }
    public Drawable getTrust() {
        return trust;
    }
    public void setTrust(Drawable trust) {
        this.trust = trust;
    }
    public Drawable getChild() {
        return child;
    }
    public void setChild(Drawable child) {
        this.child = child;
    }
}
