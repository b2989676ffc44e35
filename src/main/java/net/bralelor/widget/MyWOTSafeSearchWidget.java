/*
 * On each update, labels every placed widget with the saved search engine followed by the safe
 * search text, and makes a tap anywhere on the widget open the safe search activity.
 */
package net.bralelor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import net.bralelor.R;

/**
 * Home-screen widget: shows the chosen search engine and opens safe search.
 */
public class MyWOTSafeSearchWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Uses the same preference file, key and default as the safe search title, so the widget
        // and the screen name the same engine.
        String engine = context.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE).getString("sp_search_engine", "GOOGLE");

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.safe_search_widget);
        views.setTextViewText(R.id.widget_search_engine, engine + " - " + context.getString(R.string.safe_search_text));

        Intent intent = new Intent(context, MyWOTSafeSearchActivity.class);
        // Uses request code 0 with an explicit, unchanging intent, so every widget instance shares
        // this one pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_layout, pendingIntent);

        // One RemoteViews goes to all the ids at once, so every instance shows the same label.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
