package ch.melravik.android.waypointng.activities.settings;

import android.preference.PreferenceActivity;

/**
 * Base of the settings screens: a PreferenceActivity with header sets and preference pages.
 * The framework action bar, header list, fragment switching and preference panels
 * (startPreferencePanel) come from PreferenceActivity; the window decor comes from the theme
 * the manifest gives the activity.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
}
