/*
 * Drives the app's crash path under Robolectric: WaypointUncaughtExceptionHandler is made to
 * handle a RuntimeException, the intent of the next alarm on the AlarmManager builds
 * ExceptionHandlingActivity, and the tests check the report text and what the Restart and Close
 * buttons start. Both tests call crash() first, so each begins from a fresh report of the same
 * exception.
 */
package ch.melravik.android.waypointng.base.exception;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import ch.melravik.android.waypointng.AppTest;
import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.login.LoginActivity;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ExceptionHandlingActivityTest extends AppTest {

    /** Runs the app's crash handler (up to the previous handler, which stops it before the process exit) and opens the screen its alarm starts. */
    private ExceptionHandlingActivity crash() {
        WaypointUncaughtExceptionHandler handler = new WaypointUncaughtExceptionHandler(app, (t, e) -> {
            throw new IllegalStateException("previous handler");
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
            // fail() is reached only if uncaughtException returns normally, which means the
            // previous handler was never called.
            fail();
        } catch (IllegalStateException expected) {
        }
        // Unwraps the PendingIntent of the next scheduled alarm to the Intent it was built with;
        // with no alarm scheduled, getNextScheduledAlarm gives null and this line throws.
        Intent intent = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        // setup() runs the activity through create, start and resume, so its views exist before
        // the tests look them up.
        return Robolectric.buildActivity(ExceptionHandlingActivity.class, intent).setup().get();
    }

    @Test
    public void crashShowsTheReportAndRestartsTheLogin() {
        ExceptionHandlingActivity screen = crash();
        String report = ((EditText) screen.findViewById(R.id.txtReport)).getText().toString();
        // The report must begin with the exception's toString(). It is also the assertion message,
        // so a failure prints it.
        assertTrue(report, report.startsWith("java.lang.RuntimeException: boom"));
        assertTrue(report.contains(screen.getString(R.string.lbl_exhandlinglog_head_firmware)));

        ((Switch) screen.findViewById(R.id.swtSendReportToMe)).setChecked(false);
        // Restart is clicked with the send switch off, and the next started activity must be
        // LoginActivity.
        click(screen, R.id.btnRestart);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The mask checks the NEW_TASK bit alone, whatever other flags are set.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void reportIsMailedBeforeClosingWhenTheSwitchIsOn() {
        ExceptionHandlingActivity screen = crash();
        ((Switch) screen.findViewById(R.id.swtSendReportToMe)).setChecked(true);
        // Turning the switch on must also store the choice in the app's preferences.
        assertTrue(WaypointPreferenceManager.getDefaultSharedPreferences(app).isSendExceptionEmail());

        click(screen, R.id.btnClose);
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1009, chooser.requestCode);
        // The started intent is a chooser, and the mail intent sits in its EXTRA_INTENT extra.
        Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("java.lang.RuntimeException: boom"));

        // Delivers RESULT_OK for the chooser back to the screen; only after that must the screen
        // be finishing.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }
}
