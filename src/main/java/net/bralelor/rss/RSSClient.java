/*
 * Fetches an RSS feed with jsoup on an AsyncTask and shows its items in a list in the hosting
 * Activity. queryRSS starts the task. getData runs on the worker thread and appends one value per
 * feed item to each of the public parallel lists. onPostExecute then runs on the UI thread, reads
 * those lists by a shared index into RSSItem objects and sets them on the list through
 * RSSItemAdapter. Last, it hides the loading panel, shows the list container and makes the rating
 * button clickable. The Activity must contain all four of those views.
 */
package net.bralelor.rss;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bralelor.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RSSClient {
    /**
     * Parallel lists: getData adds exactly one entry to each for every feed item it finishes, so
     * index i in each list describes the same item. This class only appends to them and never
     * clears them.
     */
    public List<String> rss_titles = new ArrayList<String>();
    public List<String> rss_links = new ArrayList<String>();
    public List<String> rss_descriptions = new ArrayList<String>();
    public List<String> rss_pubDates = new ArrayList<String>();
    public List<String> rss_creator = new ArrayList<String>();
    public List<String> rss_guid = new ArrayList<String>();
    public List<Boolean> rss_permalink = new ArrayList<Boolean>();
    /**
     * Copied unchanged onto every RSSItem built in onPostExecute as its suited flag, which
     * RSSItemAdapter uses to pick the row style.
     */
    private Boolean rssNext;
    private ArrayList<RSSItem> rssItems;
    private RSSItem rssItem;
    private Activity activity;
    private Context context;
    public RSSClient(Context context, Boolean rssNext){
        // The context must be an Activity, or this cast throws ClassCastException. The Activity is
        // kept so onPostExecute can look up its views.
        this.activity = (Activity) context;
        this.context = context;
        this.rssNext = rssNext;
    }
    public void queryRSS(String url){
        // Each call starts a new task. Its results are appended to the same lists as earlier
        // calls.
        new JsoupQuery(this.context, url).execute();
    }
    private void getData(String url) {
        try {
            // Jsoup.connect(...).get() blocks on the network, so this method is only called from
            // doInBackground. An IOException is printed and keeps the entries already added.
            Document doc = Jsoup.connect(url).get();
            Elements newsHeadlines = doc.select("item");
            for (Element headline : newsHeadlines) {
                // Keeps only the text before the first plus sign, which drops a numeric time-zone
                // offset such as +0000. An offset written with a minus sign, or as a name, is left
                // in.
                String stringDate = headline.select("pubDate").text().split("\\+")[0];
                rss_pubDates.add(stringDate);
                // The creator is whatever element follows pubDate, so this depends on the order of
                // elements in the feed; with no pubDate, or nothing after it, it is empty.
                Element pubDate = headline.select("pubDate").first();
                Element creator = pubDate == null ? null : pubDate.nextElementSibling();
                rss_creator.add(creator == null ? "" : creator.text());
                rss_descriptions.add(headline.select("description").text());
                // The feed is parsed as HTML, where link is an empty element, so the URL text ends
                // up as the node that follows it rather than inside it.
                rss_links.add(headline.select("link").first().nextSibling().toString());
                rss_titles.add(headline.select("title").text());
                // Only the first space-separated token of the guid is kept. An empty or missing
                // guid gives "".
                rss_guid.add(headline.select("guid").text().split(" ")[0]);
                // parseBoolean is true only for "true" in any letter case. A missing isPermaLink
                // attribute yields "" and so false.
                rss_permalink.add(Boolean.parseBoolean(headline.select("guid").attr("isPermaLink")));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private class JsoupQuery extends AsyncTask<Void, Void, Void> {

        private Context context;
        private String url;
        public JsoupQuery(Context context, String url){
            this.context = context;
            this.url = url;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            getData(url);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask runs this on the UI thread after doInBackground has returned, so the lists
            // are complete when they are read here.
            ListView rss_listview = (ListView) activity.findViewById(R.id.rss_list_item);
            rssItems = new ArrayList<RSSItem>();
            int i = 0;
            // The loop walks rss_creator only to count items. i indexes every parallel list, which
            // depends on all of them having the same length.
            for (String s : rss_creator) {
                rssItem = new RSSItem();
                rssItem.setCreator(rss_creator.get(i));
                rssItem.setDescription(rss_descriptions.get(i));
                rssItem.setTitle(rss_titles.get(i));
                rssItem.setLink(rss_links.get(i));
                rssItem.setPubDate(rss_pubDates.get(i));
                rssItem.setSuited(rssNext);
                rssItem.setGuid(rss_guid.get(i));
                rssItem.setPermalink(rss_permalink.get(i));
                rssItems.add(rssItem);
                i++;
            }
            rss_listview.setAdapter(new RSSItemAdapter(this.context, rssItems));
            activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            // The list container is shown only after the adapter is set, so the list never appears
            // empty while loading.
            activity.findViewById(R.id.rss_list_item_container).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.button_show_rating).setClickable(true);

        }
    }
}
