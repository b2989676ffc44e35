/*
 * Hosts the safe search fragment on its own, in a single frame built in code rather than inflated
 * from a layout.
 */
package net.bralelor.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import net.bralelor.R;
import net.bralelor.fragment.WOTGoogleSearchFragment;

/**
 * Safe search opened from the home-screen widget.
 */
public class MyWOTSafeSearchActivity extends Activity {

    /**
     * The query last searched, shown above the results.
     */
    public static String google_query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        // The frame is given the content_frame id so the fragment transaction below can find it by
        // that id.
        frame.setId(R.id.content_frame);
        setContentView(frame);
        // On a restore the fragment manager re-adds the fragment itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new WOTGoogleSearchFragment()).commit();
        }
    }
}
