/*
 * The start command (./start): runs the app in Robolectric, its host here. It brings up the
 * stand-in servers (stubs/), registers two browsers as other apps on the device, launches the
 * launcher activity from the manifest as a phone's launcher would, and with -Dstart.link=URL
 * sends that link as a VIEW intent the way a tapped link reaches the app, or with
 * -Dstart.check=TEXT types TEXT into the check screen and presses the search key. It prints the
 * text on screen, the toasts and the activities started, follows the app's own activities, and
 * saves a screenshot of the last screen as target/start.png.
 */
package net.bralelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.OutputStream;

import net.bralelor.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        try {
            AppTestBase.installLinkApp("org.example.browser", "Example Browser", null);
            AppTestBase.installLinkApp("org.example.otherbrowser", "Other Browser", null);

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = show(launch);

            String link = System.getProperty("start.link", "");
            String check = System.getProperty("start.check", "");
            if (!link.isEmpty()) {
                Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
                screen = follow(show(view));
            } else if (!check.isEmpty()) {
                EditText field = screen.findViewById(R.id.searchfield);
                field.setText(check);
                System.out.println("== typed \"" + check + "\" and pressed search");
                field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                final TextView title = screen.findViewById(R.id.wot_title);
                settle(() -> title.length() > 0 || ShadowToast.getLatestToast() != null);
                printScreen(screen);
                screen = follow(screen);
            }
            screenshot(screen);
        } finally {
            server.stop();
        }
    }

    /** Resolves the intent in the package manager as the system would, and starts that activity. */
    private static Activity show(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("== nothing on the device opens " + intent);
            return null;
        }
        String link = intent.getData() != null ? intent.getDataString() : intent.getStringExtra("intent_url");
        System.out.println("== started " + info.activityInfo.name + (link != null ? " with " + link : ""));
        Activity activity;
        try {
            activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle(() -> false);
        printScreen(activity);
        return activity;
    }

    /** Prints what the activity started and the toasts shown, and opens the app's own activities it started. */
    private static Activity follow(Activity activity) {
        Activity last = activity;
        for (int step = 0; step < 4 && activity != null; step++) {
            final Activity current = activity;
            settle(() -> shadowOf(current).peekNextStartedActivity() != null
                    || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            printToasts();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) break;
            if (next.getComponent() == null && next.getPackage() != null) {
                System.out.println("== opened " + next.getData() + " in " + next.getPackage());
                break;
            }
            activity = show(next);
            if (activity != null) last = activity;
        }
        return last;
    }

    /** Runs the main looper until the condition holds or the app has been quiet for a while. */
    private static void settle(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void printToasts() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            System.out.println("== toast: " + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
        }
        ShadowToast.reset();
    }

    private static void printScreen(Activity activity) {
        if (activity == null) return;
        System.out.println("-- " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"" + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println(texts(activity.getWindow().getDecorView()));
    }

    /** The text of every shown TextView (buttons and fields included), one per line. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().replaceAll("\\s+$", "");
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) text = ((TextView) view).getHint();
            if (text != null && text.length() > 0) out.append("   ").append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void screenshot(Activity activity) throws Exception {
        if (activity == null) return;
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start.png");
    }
}
