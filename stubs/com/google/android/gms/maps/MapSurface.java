/*
 * The plain view of the stand-in SupportMapFragment: an empty area that shows the open info window
 * at its top and hands taps, long presses and drags to its GoogleMap.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Draws no map tiles, only a plain fill colour, unlike Play services' map view; the open info
 * window sits at the top centre, not above its marker.
 */
final class MapSurface extends FrameLayout {

    private final GoogleMap map;
    private final GestureDetector gestures;

    MapSurface(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xcf, 0xe3, 0xc8));
        map = new GoogleMap(this);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.onLongPress(e.getX(), e.getY());
            }
        });
    }

    GoogleMap getMap() {
        return map;
    }

    void showInfoWindow(View window) {
        removeAllViews();
        if (window != null) {
            window.setBackgroundColor(Color.WHITE);
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map.isDragging() && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                map.onDrag(event.getX(), event.getY(), action != MotionEvent.ACTION_MOVE);
            return true;
        }
        return gestures.onTouchEvent(event);
    }
}
