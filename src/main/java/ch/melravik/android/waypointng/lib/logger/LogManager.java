package ch.melravik.android.waypointng.lib.logger;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log text to files in the "waypoint" folder of the external storage, one file a day and
 * name: yyyy-MM-dd.&lt;name&gt;. It is called from the crash handler, so it never throws.
 */
public class LogManager {

    public static void log2File(String name, String text) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "waypoint");
            dir.mkdirs();
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            FileWriter writer = new FileWriter(new File(dir, day + "." + name), true);
            writer.write(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()) + " " + text + "\n");
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
