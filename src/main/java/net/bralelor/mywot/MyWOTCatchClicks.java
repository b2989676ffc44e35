/*
 * Activity that receives a link as its intent data and decides where it goes. Links not on the
 * whitelist go to MyWOTActions.WOTQuery for a rating. Whitelisted links open a browser directly
 * or, when the "sp_prompt_browser" preference is on (the default), go to MyWOTManageBrowsers for a
 * choice.
 */
package net.bralelor.mywot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import net.bralelor.browser.MyWOTLaunchBrowser;
import net.bralelor.browser.MyWOTManageBrowsers;
import net.bralelor.services.BrowsersHistory;

public class MyWOTCatchClicks extends Activity {

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handled on every resume, not only on creation, so returning to this activity processes
        // the same intent again.
        dealWithIntent();
    }

    private void dealWithIntent() {
        Intent intent = getIntent();
        String intent_url;

        try {

            intent_url = intent.getDataString();
            Boolean isWhiteList = new MyWOTWhiteList(context).isWhiteList(intent_url);

            if (!isWhiteList) {
                new MyWOTActions((Activity) context).WOTQuery(intent_url);
            } else {
                SharedPreferences prefs = context.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE);
                Boolean prompt_browser_pref = prefs.getBoolean("sp_prompt_browser", true);

                if (!prompt_browser_pref) {
                    MyWOTLaunchBrowser myWOTLaunchBrowser = new MyWOTLaunchBrowser((Activity) context, intent_url);
                    myWOTLaunchBrowser.launchBrowser();
                }
                else {
                    Intent i = new Intent(getBaseContext(), MyWOTManageBrowsers.class);
                    // When BrowsersHistory.comesFromClick is set, the chooser starts in a new,
                    // cleared task.
                    if (BrowsersHistory.comesFromClick)
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // These extras tell MyWOTManageBrowsers that the link is whitelisted and which
                    // URL to open.
                    i.putExtra("whiteList", true);
                    i.putExtra("intent_url", intent_url);
                    context.startActivity(i);
                    ((Activity) context).finish();
                }
            }
        } catch (Exception e) {
            // Every failure, including a null data string that isWhiteList dereferences, is logged
            // and closes this activity, which has no screen of its own.
            e.printStackTrace();
            finish();
        }
    }

}
