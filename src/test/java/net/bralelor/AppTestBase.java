package net.bralelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;

import net.bralelor.sqlite.WOTSqlite;
import net.bralelor.stubs.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Runs each test class against the stand-in servers, and helps tests wait for the app's
 * background work and register other apps on the device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static StubServer server;

    @BeforeClass
    public static void startStandIns() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopStandIns() {
        server.stop();
    }

    /** Runs the action while the stand-ins are down, as when the servers can't be reached. */
    public static void whileStandInsDown(Runnable action) throws Exception {
        server.stop();
        try {
            action.run();
        } finally {
            server = StubServer.start();
        }
    }

    /** Each test gets the fresh database of its own application, not the last test's. */
    protected AppTestBase() {
        try {
            Field instance = WOTSqlite.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the text into the check screen and presses the search key. */
    public static void check(Activity activity, String text) {
        EditText field = activity.findViewById(R.id.searchfield);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Installs an app whose activity opens http and https links, of the given host only when host isn't null. */
    public static void installLinkApp(String packageName, String label, String host) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        packageManager.installPackage(info);
        packageManager.setApplicationIcon(packageName, new ColorDrawable(0xFF1565C0));
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        if (host != null) filter.addDataAuthority(host, null);
        packageManager.addIntentFilterForActivity(component, filter);
    }
}
