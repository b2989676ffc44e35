/*
 * Binds RSSItem objects to list rows inflated from rss_item and reuses recycled rows through a
 * ViewHolder kept in each row's tag. While binding a row, it reads the item's suited flag to pick
 * a tall row with a visible next-page marker, or a plain row that wraps its content. In the same
 * step it stores the item's next URL, which the row's click handler reads and passes on through
 * ForumParametersInterface when it is not empty. The data list and the holder are static, so every
 * instance of the adapter shares them.
 */
package net.bralelor.rss;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.bralelor.Interfaces.ForumParametersInterface;
import net.bralelor.R;

public class RSSItemAdapter extends BaseAdapter {
    /**
     * Static, so every instance shows the list passed to the most recent constructor call.
     */
    private static ArrayList<RSSItem> RSSItems;
    private LayoutInflater layoutInflater;
    public static ViewHolder holder;
    private Context context;
    ForumParametersInterface forumParametersInterface;
    public RSSItemAdapter(Context context, ArrayList<RSSItem> data) {
        RSSItems = data;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        // The context must implement ForumParametersInterface, or this cast throws
        // ClassCastException when the adapter is built.
        this.forumParametersInterface = (ForumParametersInterface) this.context;
    }
    @Override
    public int getCount() {
        return RSSItems.size();
    }
    @Override
    public Object getItem(int position) {
        return RSSItems.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable if the list changes.
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated and its child views are looked up only when nothing is recycled. Later
        // binds read them back from the tag without searching again.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.rss_item, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.rss_title);
            holder.descriptionView = (TextView) convertView
                    .findViewById(R.id.rss_description);
            holder.linkView = (TextView) convertView
                    .findViewById(R.id.rss_link);
            holder.creatorView = (TextView) convertView
                    .findViewById(R.id.rss_creator);
            holder.pubDateView = (TextView) convertView
                    .findViewById(R.id.rss_pubDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RSSItem rssItem = RSSItems.get(position);
        // Suited rows get a fixed height of 450 pixels, a next URL built from the guid and their
        // next_page view shown. Other rows wrap their content, get an empty next URL and their
        // next_page view hidden, also when the view is recycled from the other kind.
        if(rssItem.getSuited()){
            int maxHeight = 450;
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
            } else {
                params.height = maxHeight;
            }
            convertView.setLayoutParams(params);
            // The next URL is stored on the item itself, and only when its row is bound, so the
            // click handler below reads whatever the latest bind set.
            rssItem.setNextUrl("https://www.mywot.com/en/crss/forum/" + rssItem.getGuid());
            convertView.findViewById(R.id.next_page).setVisibility(View.VISIBLE);
        } else {
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            if (params != null) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                convertView.setLayoutParams(params);
            }
            rssItem.setNextUrl("");
            convertView.findViewById(R.id.next_page).setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, replacing the one on a recycled view, so a tap
        // always refers to the item now in that row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument passed on is always false. Rows whose next URL is empty
                // ignore taps.
                if(!rssItem.getNextUrl().equals(""))
                    forumParametersInterface.forumParameters(rssItem.getNextUrl(), false);
            }
        });
        // Html.fromHtml turns markup and entities in the title and description into styled text.
        // Link, creator and date are shown as raw strings.
        holder.titleView.setText(Html.fromHtml(RSSItems.get(position).getTitle()));
        holder.descriptionView.setText(Html.fromHtml(RSSItems.get(position).getDescription()));
        holder.linkView.setText(RSSItems.get(position).getLink());
        holder.creatorView.setText(RSSItems.get(position).getCreator());
        holder.pubDateView.setText(RSSItems.get(position).getPubDate());
        return convertView;
    }
    /*************************************
     * Create a holder Class to contain
     * inflated xml file elements
    *************************************/
    static class ViewHolder {
        TextView titleView;
        TextView descriptionView;
        TextView linkView;
        TextView creatorView;
        TextView pubDateView;
    }
}
