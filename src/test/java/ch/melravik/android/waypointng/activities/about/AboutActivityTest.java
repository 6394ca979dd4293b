/*
 * Checks the about screen, opened from the main screen's drawer, with a light green theme stored
 * in the preferences. Its pages are WebViews inside fragments of the pager, found by their
 * "htmlFile" argument. The test checks the HTML each page received and the tab-to-pager link, and
 * that a link in a page starts the web view screen with that URL instead of loading it in place.
 */
package ch.melravik.android.waypointng.activities.about;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import ch.melravik.android.waypointng.AppTest;
import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.activities.timesheet.viewng.TimesheetViewActivityNG;
import ch.melravik.android.waypointng.base.web.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends AppTest {

    /** The web view of the about page that shows the given file. */
    private static WebView page(AboutActivity about, String htmlFile) {
        // Each page fragment carries the HTML file it shows as the "htmlFile" argument; the first
        // fragment whose argument matches gives the WebView.
        for (Fragment fragment : about.getSupportFragmentManager().getFragments()) {
            if (htmlFile.equals(fragment.getArguments().getString("htmlFile"))) {
                return (WebView) fragment.getView().findViewById(R.id.textMain);
            }
        }
        // Fails the test if no fragment shows that file.
        throw new AssertionError("no page " + htmlFile);
    }

    @Test
    public void tabsShowThePagesInTheThemeAndLinksOpenInTheWebView() throws Exception {
        // Light theme (dark_theme false) and colour "Green" are what make the page link
        // style_green_w.css, as asserted below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("dark_theme", false).putString("color_theme", "Green").commit();
        TimesheetViewActivityNG main = login();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_about));
        AboutActivity about = startNext(main, AboutActivity.class);

        // The page is loaded as data with a base URL, so the relative stylesheet and image names
        // appear as written.
        String intro = shadowOf(page(about, "about.html")).getLastLoadDataWithBaseURL().data;
        assertTrue(intro.contains("href=\"style_green_w.css\""));
        assertTrue(intro.contains("src=\"maker_example.png\""));

        TabHost tabs = (TabHost) about.findViewById(android.R.id.tabhost);
        // Clicking tab 3 must move the pager to page 3, which holds the credits page.
        tabs.getTabWidget().getChildAt(3).performClick();
        // Lets the tab change and page switch, which are posted to the main looper, run before the
        // pager is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) about.findViewById(R.id.pager)).getCurrentItem());
        WebView credits = page(about, "credits.html");
        assertTrue(shadowOf(credits).getLastLoadDataWithBaseURL().data.contains("<h1>Credits</h1>"));

        String link = "https://github.com/google/gson";
        // A true answer means the page's WebView does not load the link itself; the screen starts
        // WebViewActivity for it instead.
        assertTrue(shadowOf(credits).getWebViewClient().shouldOverrideUrlLoading(credits, link));
        WebViewActivity web = startNext(about, WebViewActivity.class);
        // The web view screen puts its WebView as the first child of the content view, which must
        // have been asked to load the tapped link.
        WebView shown = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(link, shadowOf(shown).getLastLoadedUrl());
    }
}
