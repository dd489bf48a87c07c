/*
 * Launches the app's launcher activity once under Robolectric with native graphics and dumps what
 * it shows, first starting the AppServer and always stopping it afterwards. The activity comes
 * from the app.activity system property or, if that is absent, from the first launcher match for
 * the package. It is built through setup and the main looper is idled. The decor view tree and any
 * latest dialog are then printed, and the decor is drawn into a PNG. main runs the class through
 * JUnitCore and exits with 1 if any test failed.
 */
package com.czp.motion;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the stub app server, launches the manifest's launcher
 * activity under Robolectric, prints its view tree (and a dialog it shows) and writes a screenshot to ${screenshot.dir}/screen.png.
 * Its name does not end in Test, so `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchRunner {

    @Test
    public void launch() throws Exception {
        // The app server the manifest's baseUrl points at, on loopback.
        AppServer server = new AppServer().start(AppServer.DEFAULT_PORT);
        // The server is started before the launch so it is already listening when the activity
        // starts.
        try {
            showLauncher();
        } finally {
            // Stopping in finally frees the port even when launching or drawing throws.
            server.stop();
        }
    }

    private void showLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The system property, if set, overrides the launcher lookup with a fully qualified
        // activity class name.
        String name = System.getProperty("app.activity");
        if (name == null) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            // The first matching activity is used; if the manifest declares no launcher activity,
            // get(0) throws.
            name = found.get(0).activityInfo.name;
        }
        System.out.println("application: " + app.getClass().getName() + "  launcher: " + name);
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // setup drives the activity through create, start, resume and becoming visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Running posted main-thread tasks lets layout and deferred UI work finish before the tree
        // is printed or drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        print(decor, 0);
        // A first start shows the privacy-consent dialog over the launcher.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog has been shown.
        if (dialog != null) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), 1);
        }
        // createBitmap rejects a zero width or height, so a decor that was never laid out (0x0)
        // still gets a 1x1 bitmap.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // The directory falls back to "target" when screenshot.dir is not set.
        File out = new File(System.getProperty("screenshot.dir", "target"), "screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void print(View view, int depth) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(view.getClass().getSimpleName());
        // Only views with an id get an id label.
        if (view.getId() != View.NO_ID) {
            String id;
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = Integer.toHexString(view.getId());
            }
            line.append(" #").append(id);
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // The size is the laid-out size, 0x0 for a view that was never laid out.
        line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view.getVisibility() != View.VISIBLE) {
            // Only the two non-visible states are flagged; visible views print with no marker.
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        System.out.println(line);
        // Children print at depth + 1, indented by two more spaces per level.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchRunner.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only if every test in the class passed, so a calling script can
        // detect failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
