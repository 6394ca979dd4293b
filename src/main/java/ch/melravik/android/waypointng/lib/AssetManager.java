package ch.melravik.android.waypointng.lib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files from the app's asset folder.
 */
public class AssetManager {

    /**
     * Returns the whole asset as UTF-8 text.
     *
     * @param context any context of the app
     * @param sAssetName file name inside the asset folder, e.g. "about.html"
     * @param sDefault returned when the asset cannot be read
     * @return the asset's text or sDefault
     */
    public static String getAssetFileAsString(Context context, String sAssetName, String sDefault) {
        try (InputStream inputStream = context.getAssets().open(sAssetName)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int nRead;
            while ((nRead = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, nRead);
            }
            return bos.toString(Constants.UTF_8);
        } catch (IOException e) {
            return sDefault;
        }
    }
}
