/*
 * Starts the app under Robolectric as a device would: the application first, then the activity the
 * manifest marks as launcher. The server and port preferences are written before that activity is
 * built, so it reads them when it is created. After the main looper has run what the start posted,
 * the whole window is drawn into a bitmap with native graphics and saved as a PNG.
 */
package ch.melravik.android.waypointng;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ch.melravik.android.waypointng.lib.Constants;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (README): the application, then the manifest's launcher
 * activity, with the server setting pointing at the server replacement on this machine
 * (-Dwaypoint.port, default 8080); writes what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        WaypointApplication app = (WaypointApplication) RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are stored before the activity below is
        // created and reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("wsServer", "http://" + Constants.sPingUrl)
                .putString("wsPort", System.getProperty("waypoint.port", "8080"))
                .commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity that answers a launcher intent for this package; if none does,
        // get(0) throws IndexOutOfBoundsException.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // The class is loaded by the name found in the manifest, and the intent names it
        // explicitly; setup() runs create, start, resume and makes the window visible.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name)
                .asSubclass(Activity.class), launcher.setClassName(app, info.activityInfo.name)).setup().get();
        // Runs the work the start posted to the main thread, so the drawn screen shows its result.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView().getRootView();
        // The root only has a non-zero size after setup() laid out the visible window;
        // createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Started " + info.activityInfo.name + "; screen written to target/screen.png");
    }
}
