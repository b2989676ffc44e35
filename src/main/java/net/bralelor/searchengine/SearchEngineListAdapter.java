/*
 * Binds SearchEngineResults objects to rows inflated from google_search_view. Each row shows a
 * title, description, link, two rating texts and two rating icons, and its child views are cached
 * in a ViewHolder kept in the row's tag. The data list and the holder are static, so all instances
 * share them.
 */
package net.bralelor.searchengine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.bralelor.R;

public class SearchEngineListAdapter extends BaseAdapter {
    /**
     * Static, so each new adapter replaces the data that every existing instance shows.
     */
    private static ArrayList<SearchEngineResults> listGoogleResults;
    private LayoutInflater layoutInflater;
    public static ViewHolder holder;

    public SearchEngineListAdapter(Context context, ArrayList<SearchEngineResults> data) {
        listGoogleResults = data;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listGoogleResults.size();
    }

    @Override
    public Object getItem(int position) {
        return listGoogleResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up only when a row is first inflated. Recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.google_search_view, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.lv_gs_title);
            holder.descriptionView = (TextView) convertView
                    .findViewById(R.id.lv_gs_description);
            holder.linkView = (TextView) convertView
                    .findViewById(R.id.lv_gs_link);
            holder.trustRatingView = (TextView) convertView
                    .findViewById(R.id.lv_gs_trust_rating);
            holder.childRatingView = (TextView) convertView
                    .findViewById(R.id.lv_gs_child_rating);
            holder.child = (ImageView) convertView
                    .findViewById(R.id.lv_gs_ico_child);
            holder.trust = (ImageView) convertView
                    .findViewById(R.id.lv_gs_ico_trust);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All seven views are set on every bind, so a recycled row keeps nothing from the result
        // it showed before.
        holder.titleView.setText(listGoogleResults.get(position).getTitle());
        holder.descriptionView.setText(listGoogleResults.get(position)
                .getDescription());
        holder.linkView.setText(listGoogleResults.get(position).getLink());
        holder.trustRatingView.setText(listGoogleResults.get(position)
                .getTrustRating());
        holder.childRatingView.setText(listGoogleResults.get(position)
                .getChildRating());
        holder.trust.setImageDrawable(listGoogleResults.get(position).getTrust());
        holder.child.setImageDrawable(listGoogleResults.get(position).getChild());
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
        TextView trustRatingView;
        TextView childRatingView;
        ImageView child;
        ImageView trust;
    }
}
