/*
 * Gesture listener that reports every single tap-up as consumed, so a GestureDetector using it
 * confirms single taps.
 */
package ch.melravik.android.waypointng.activities.reports;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }
}
