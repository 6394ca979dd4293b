/*
 * Tests the mandate page of the settings: the billing base value is validated, saved to the server
 * and stored locally, the signup and invite entries open a WebViewActivity with a URL, and the
 * users page lists its rows. A second test clears the server's sessions and checks that a refused
 * save keeps the server value and shows the error toast.
 */
package ch.melravik.android.waypointng.activities.settings;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.base.config.WaypointPreferenceManager;
import ch.melravik.android.waypointng.base.web.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mandate page of the settings and the users page it opens.
 */
public class MandateTest extends SettingsTest {

    /**
     * Takes the next started activity, which removes it from the queue, checks that it is
     * WebViewActivity and returns its "url" extra; each call consumes one start.
     */
    private String openedUrl(WaypointSettingsActivityNG settings) {
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void billingValueIsSavedOnTheServerAndTheWebPagesAndUsersOpen() throws Exception {
        final WaypointSettingsActivityNG settings = openSettings();
        // Header position 3 is the mandate page.
        header(settings, 3);
        assertEquals("Demo Mandate", preference(settings, "Mandate").getSummary());

        // a lone decimal point is no value: refused, nothing changes
        enter(settings, "Billing base value", ".");
        // The seeded value 100.0 stays in the session after the refused input.
        assertEquals(100.0, app.getWrd().wbd.mandate.billingBaseValue, 0);

        enter(settings, "Billing base value", "95.5");
        // Success is recognised by the msg_saving_ok toast, then the value is checked on the
        // server and in stored basic data.
        waitFor(() -> settings.getString(R.string.msg_saving_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(95.5, server.backend.mandates.get(0).billingBaseValue, 0);
        assertEquals(95.5, WaypointPreferenceManager.getBasicData(app).mandate.billingBaseValue, 0);

        tap(settings, "Request a mandate");
        assertEquals("http://signup.example/", openedUrl(settings));
        tap(settings, "Invite a user");
        assertEquals("http://signup.example/index.php/invite/1/false", openedUrl(settings));

        tap(settings, "View users");
        assertEquals(Arrays.asList("User", "Demo User", "Anna"), rows(settings));
    }

    @Test
    public void billingValueRefusedByTheServerIsReportedAsNotSaved() throws Exception {
        final WaypointSettingsActivityNG settings = openSettings();
        header(settings, 3);
        // With no sessions left on the server, the save is rejected and the msg_saving_error toast
        // appears instead.
        server.backend.sessions.clear();

        enter(settings, "Billing base value", "95.5");
        waitFor(() -> settings.getString(R.string.msg_saving_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100.0, server.backend.mandates.get(0).billingBaseValue, 0);
    }
}
