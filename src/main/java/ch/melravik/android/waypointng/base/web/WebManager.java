/*
 * Static helpers that open web content and start email. Each URL method either hands the address
 * to the system with ACTION_VIEW or starts WebViewActivity with it under the extra key "url". For
 * PDFs, openPDF first prefixes the address with a hosted document-viewer query. The two email
 * methods build a mailto intent to the address in the string resources and show a chooser.
 */
package ch.melravik.android.waypointng.base.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.lib.Constants;

public class WebManager {
    /**
     * Display an PDf in an WebView or in the Browser.
     * @param context - Necessary to be able to open an WebView
     * @param sURL - The URL of the PDF to display.
     * @param bUseExternalBrowser - if true open the URL in the default browser, else use internal WebView class.
     */
    public static void openPDF(Context context, String sURL, boolean bUseExternalBrowser) {
        // The PDF address is appended to this prefix as given, so both branches open a viewer page
        // for the file rather than the raw file.
        String url = "https://docs.google.com/viewer?url=";
        if(bUseExternalBrowser) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url + sURL));
            context.startActivity(i);
        } else {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url  + sURL);
            context.startActivity(intent);
        }
    }

    /**
     * Same routing as openPDF, but the address is used unchanged.
     */
    public static void openWebsite(Context context, String sURL, boolean bUseExternalBrowser) {
        if(bUseExternalBrowser) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
            context.startActivity(i);
        } else {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", sURL);
            context.startActivity(intent);
        }
    }

    /**
     * Subject and body both come from string resources; plain startActivity means no result is
     * delivered back.
     */
    public static void sendEmailToWaypoint(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", context.getString(R.string.waypoint_email_address), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.waypoint_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.waypoint_email_mail));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.waypoint_email_send)));
    }

    /**
     * The context must be an Activity, because it is cast to one for startActivityForResult; any
     * other Context type throws ClassCastException. The result arrives in that activity's
     * onActivityResult with request code WP_ACTIVITY_EMAIL (1009).
     */
    public static void sendEmail(Context context, String sSubject, String sBody) {
        // ACTION_SENDTO with a mailto URI restricts the chooser to apps that handle mail
        // addresses.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", context.getString(R.string.waypoint_email_address), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, sSubject);
        intent.putExtra(Intent.EXTRA_TEXT, sBody);
        ((Activity)context).startActivityForResult(Intent.createChooser(intent, context.getString(R.string.waypoint_email_send)), Constants.WP_ACTIVITY_EMAIL);
    }

}
