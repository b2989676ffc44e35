/*
 * A mutable bean for one feed item, filled and read only through its getters and setters, with no
 * checks.
 */
package net.bralelor.rss;

/**
 * One item of a feed. Suited items lead to a next feed, at nextUrl.
 */
public class RSSItem {

    private String title;
    private String link;
    private String description;
    /**
     * Kept exactly as the text it was given; it is not parsed into a date.
     */
    private String pubDate;
    private String creator;
    private String guid;
    /**
     * The flags are boxed Booleans, so permalink and suited stay null until set, and unboxing an
     * unset flag throws NullPointerException.
     */
    private Boolean permalink;
    private Boolean suited;
    /**
     * Nothing in this class ties nextUrl to suited: either can be set or null regardless of the
     * other, so callers have to check both.
     */
    private String nextUrl;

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
    public String getPubDate() {
        return pubDate;
    }
    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }
    public String getCreator() {
        return creator;
    }
    public void setCreator(String creator) {
        this.creator = creator;
    }
    public String getGuid() {
        return guid;
    }
    public void setGuid(String guid) {
        this.guid = guid;
    }
    public Boolean getPermalink() {
        return permalink;
    }
    public void setPermalink(Boolean permalink) {
        this.permalink = permalink;
    }
    public Boolean getSuited() {
        return suited;
    }
    public void setSuited(Boolean suited) {
        this.suited = suited;
    }
    public String getNextUrl() {
        return nextUrl;
    }
    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }
}
