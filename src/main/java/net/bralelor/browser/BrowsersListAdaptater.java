package net.bralelor.browser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.bralelor.R;

/**
 * This class is used to create the list of applications that can handle web
 * URls, shown when the user uses the context menu "Open with"
 *
 */
public class BrowsersListAdaptater  extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * This field is static, so creating a new adapter replaces the list that every adapter
     * instance reads.
     */
    private static ArrayList<BrowserList> browserLists;
    
    public BrowsersListAdaptater(Context context, ArrayList<BrowserList> results) {
        this.context = context;
        browserLists = results;
        layoutInflater = LayoutInflater.from(this.context);
    }
 
    @Override
    public int getCount() {
        return browserLists.size();
    }
 
    @Override
    public Object getItem(int position) {
        return browserLists.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position is used as the id.
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            // Passing a null parent means the row's layout parameters come from the ListView
            // rather than from the inflated root.
            convertView = layoutInflater.inflate(R.layout.browsers_list_view, null);
            // Creates a ViewHolder and store references to the three children views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.browser_name);
            holder.packageNameView = (TextView) convertView.findViewById(R.id.browser_packageName);
            holder.icon = (ImageView) convertView.findViewById(R.id.browser_icon);
            // The holder is stored on the row so a recycled row reuses its views without looking
            // them up again.
            convertView.setTag(holder);
        } else {
          // Get the ViewHolder back to get fast access to the TextViews
          // and the ImageView.
            holder = (ViewHolder) convertView.getTag();
        }
       // Bind the data efficiently with the holder.
       holder.nameView.setText(browserLists.get(position).getName());
       // The click handler reads the package name back from this TextView, so it must stay bound
       // to the row.
       holder.packageNameView.setText(browserLists.get(position).getPackageName());
       holder.icon.setImageDrawable(browserLists.get(position).getIcon());
 
       return convertView;
    }
    
    public static ViewHolder holder;
    static class ViewHolder {
        TextView nameView;
        TextView packageNameView;
        ImageView icon;
    }
}
