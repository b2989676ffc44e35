/*
 * Shows whitelisted domains, each with its stored date and a delete button. getView reuses row
 * views through a ViewHolder kept in each view's tag, formats the date, and wires the button to a
 * ManageWhiteListAsyncTask that removes the domain in the background. When that task calls back,
 * the item is located again in the list and removed through onDeleteDomainInterface, which also
 * refreshes the view. The adapter keeps a reference to the caller's list, so removals change that
 * list.
 */
package net.bralelor.whitelist;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

import net.bralelor.Interfaces.OnDeleteDomainInterface;
import net.bralelor.R;
import net.bralelor.asynctask.ManageWhiteListAsyncTask;
import net.bralelor.mywot.MyWOTCache;

public class WhiteListAdapter extends BaseAdapter implements OnDeleteDomainInterface
{
    private Context context;
    private ArrayList<WhiteList> whiteLists;
    private LayoutInflater layoutInflater;
    /**
     * Inside the anonymous listeners, "this" is the listener, so this field lets them reach the
     * adapter.
     */
    private WhiteListAdapter whiteListAdapter;

    static class ViewHolder
    {
        TextView domainName;
        TextView date;
        FancyButton buttonDelete;
    }

    /**
     * Static and reassigned on every getView call, so it refers to the holder of the row bound
     * most recently.
     */
    public static ViewHolder holder;

    public WhiteListAdapter(Context context, ArrayList<WhiteList> whiteLists)
    {
        this.context = context;
        this.whiteLists = whiteLists;
        this.whiteListAdapter = this;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return whiteLists.size();
    }

    @Override
    public Object getItem(int position)
    {
        return whiteLists.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are list positions, so they shift when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are looked up once; recycled rows get their holder back from the tag.
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.whitelist_results, parent, false);
            holder = new ViewHolder();
            holder.domainName = (TextView) convertView.findViewById(R.id.whitelist_domain);
            holder.date = (TextView) convertView.findViewById(R.id.whitelist_date);
            holder.buttonDelete = (FancyButton) convertView.findViewById(R.id.whitelist_delete);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final WhiteList whiteList = whiteLists.get(position);

        holder.domainName.setText(whiteList.getDomain());

        // Get current locale and format date accordingly
        Locale user_locale = context.getResources().getConfiguration().locale;
        // Short date and short time in the locale of the current configuration.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, user_locale);
        // MyWOTCache's parser turns the stored string back into a Date before it is formatted.
        Date dateD = new MyWOTCache(context).stringToDate(whiteList.getDate());

        String dateS = df.format(dateD);

        holder.date.setText(dateS);

        // Reads back the text just set, so it matches whiteList.getDomain().
        final String domain = holder.domainName.getText().toString();

        holder.buttonDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The thread-pool executor lets several deletions run at once instead of queuing
                // on AsyncTask's serial executor; position is the row's index when it was bound.
                new ManageWhiteListAsyncTask(context, ManageWhiteListAsyncTask.ACTION_REMOVE_DOMAIN, domain, position, new OnDeleteDomainInterface()
                {
                    @Override
                    public void onDeleteDomainInterface(int position)
                    {
                        // The row's position now, after any earlier removal; none once it is gone.
                        int current = whiteLists.indexOf(whiteList);
                        if (current >= 0)
                            whiteListAdapter.onDeleteDomainInterface(current);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        return convertView;
    }

    @Override
    public void onDeleteDomainInterface(int position)
    {
        // ArrayList.remove(int) removes by index and throws IndexOutOfBoundsException outside
        // 0..size-1; the callback in getView passes an index it got from indexOf.
        whiteLists.remove(position);
        // Makes the attached list view call getCount and getView again, so the removed row
        // disappears.
        whiteListAdapter.notifyDataSetChanged();
    }
}
