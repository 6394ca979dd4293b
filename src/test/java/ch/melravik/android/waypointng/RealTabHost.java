package ch.melravik.android.waypointng;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list of its own and never puts their
 * indicators into the TabWidget, so getTabWidget().getChildAt(i), which the screens use, is null.
 * These shadows (registered in robolectric.properties) implement nothing, so the platform's
 * TabHost and TabSpec run as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
