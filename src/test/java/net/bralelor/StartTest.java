/*
 * Starts the launcher activity, checks the six-entry drawer and the query fragment first placed in
 * the content frame, then clicks a drawer entry and waits for the frame to hold the settings
 * fragment.
 */
package net.bralelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import net.bralelor.fragment.WOTQueryFragment;
import net.bralelor.fragment.WOTSettingsFragment;
import net.bralelor.mywot.MyWOTBaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: the launcher shows the drawer and the check screen, and a pick swaps the screen. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsDrawerAndCheckScreenAndPickSwapsScreen() {
        MyWOTBaseActivity activity = Robolectric.buildActivity(MyWOTBaseActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(6, drawer.getAdapter().getCount());
        assertEquals("Settings", drawer.getAdapter().getItem(4));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof WOTQueryFragment);

        // Position 4 is the Settings entry checked above. The check after the click polls rather
        // than asserting at once, so it passes as soon as the swap has happened.
        shadowOf(drawer).performItemClick(4);
        waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof WOTSettingsFragment);
    }
}
