/*
 * Base for classes that report progress or failure as short toasts built from string resources.
 * The "sp_disable_notifications" preference is read once in the constructor. When it is true,
 * every message method of that instance shows nothing, and later changes reach only new instances.
 */
package net.bralelor.mywot;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

public class QueryBaseClient {

    public Context context;
    private Boolean disable_notifications = false;

    public QueryBaseClient(Context context) {
        super();
        this.context = context;
        SharedPreferences prefs = this.context.getSharedPreferences("MyWOT_prefs", Context.MODE_PRIVATE);
        disable_notifications = prefs.getBoolean("sp_disable_notifications", false);
    }

    private void displayToast(String message) {
        if (!disable_notifications)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void loadingUnshorten() {
        displayToast(context.getString(R.string.toast_unshorten_wait));
    }

    public void errorWOT() {
        displayToast(context.getString(R.string.url_wot_error));
    }

    public void errorUnshorten() {
        displayToast(context.getString(R.string.toast_fail_unshorten));
    }

    public void loadingWOT() {
        displayToast(context.getString(R.string.toast_wot_wait));
    }


}
