/*
 * Lets the user drag a floating button around its coordinator layout, and tells a tap from a drag
 * by how long the touch lasted. Each down records the start time, the touch point inside the view
 * and the view's current layout parameters, and each move turns the finger position into clamped
 * top and left margins. On release, a touch under the click limit puts the saved parameters back
 * and passes the view to the activity's onClick, while a longer one snaps the button to the left
 * or right edge and lines fab1 and fab2 up in a row beside it. All sizes and the other buttons are
 * read from the ReportActivityNG given to the constructor.
 */
package ch.melravik.android.waypointng.activities.reports;

import android.support.design.widget.CoordinatorLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

public class MultiTouchListener implements View.OnTouchListener {

    /**
     * Milliseconds between down and up below which the touch counts as a click.
     */
    private static final int MAX_CLICK_DURATION = 200;
    private long startClickTime;
    /**
     * Touch point inside the view at the last down, subtracted from later screen coordinates so
     * the same point of the view stays under the finger.
     */
    private float mPrevX;
    private float mPrevY;
    private float mPrevX3;
    private float mPrevY3;
    private float mPrevX4;
    private float mPrevY4;
    /**
     * Layout parameters from the last down, put back when the touch turns out to be a click.
     */
    private ViewGroup.LayoutParams mPrevParams;
    private GestureDetector gestureDetector;

    /**
     * Supplies the layout, the dragged button's size and the two buttons placed next to it, and
     * receives the click.
     */
    public ReportActivityNG mainActivity;

    public MultiTouchListener(ReportActivityNG mainActivity) {
        this.mainActivity = mainActivity;
        gestureDetector = new GestureDetector(mainActivity, new SingleTapConfirm());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Actions other than down, move and up, such as cancel, match no case and leave the layout
        // as it is.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                startClickTime = Calendar.getInstance().getTimeInMillis();
                mPrevX = event.getX();
                mPrevY = event.getY();
                mPrevParams = view.getLayoutParams();
                mPrevX3 = mainActivity.fab1.getX();
                mPrevY3 = mainActivity.fab1.getY();
                mPrevX4 = mainActivity.fab2.getX();
                mPrevY4 = mainActivity.fab2.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float currX = event.getRawX();
                float currY = event.getRawY();

                // New left edge: with the finger 40 pixels into the view and now at screen x 500,
                // the margin becomes 460.
                float offsetX = currX - mPrevX;
                // The left edge stays between 16 and the layout width minus the button width and
                // 16, e.g. 1080 - 160 - 16 = 904.
                if (offsetX < 16) offsetX = 16;

                else if (currX > mainActivity.coordLayout.getWidth() / 2 && offsetX > (mainActivity.coordLayout.getWidth() - mainActivity.fab.getWidth() - 16))
                    offsetX = mainActivity.coordLayout.getWidth() - mainActivity.fab.getWidth() - 16;

                float offsetY = currY - mPrevY;

                // The top edge stays between 16 and the layout height minus the button height and
                // 50, e.g. 1800 - (160 + 50) = 1590.
                if (offsetY < 16) offsetY = 16;

                else if (offsetY > mainActivity.coordLayout.getHeight() - (mainActivity.fab.getHeight() + 50))
                    offsetY = mainActivity.coordLayout.getHeight() - (mainActivity.fab.getHeight() + 50);

                // Only the top and left margins are set, and wrapping them in CoordinatorLayout
                // parameters moves the view on the next layout pass.
                ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
                marginParams.setMargins((int) offsetX, (int) offsetY, 0, 0);
                CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(marginParams);
                view.setLayoutParams(layoutParams);

                break;
            }

            case MotionEvent.ACTION_UP: {
                // A short touch counts as a click; otherwise snap the buttons to the nearer side
                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                // For example, a touch released 150 ms after the down is a click, while one
                // released after 250 ms snaps.
                if (clickDuration < MAX_CLICK_DURATION) {
                    // A move before the release replaced the margins; putting the old ones back
                    // restores the position without a translation that later drags would keep.
                    view.setLayoutParams(mPrevParams);
                    mainActivity.onClick(view);
                } else {

                    // The release point is clamped the same way as a move, so the snapped height
                    // matches where the drag ended.
                    float currX = event.getRawX();
                    float currY = event.getRawY();
                    float offsetX = currX - mPrevX;

                    if (offsetX < 16) offsetX = 16;

                    else if (currX > mainActivity.coordLayout.getWidth() / 2 && offsetX > (mainActivity.coordLayout.getWidth() - mainActivity.fab.getWidth() - 16))
                        offsetX = mainActivity.coordLayout.getWidth() - mainActivity.fab.getWidth() - 16;

                    float offsetY = currY - mPrevY;
                    if (offsetY < 16) offsetY = 16;

                    else if (offsetY > mainActivity.coordLayout.getHeight() - (mainActivity.fab.getHeight() + 50))
                        offsetY = mainActivity.coordLayout.getHeight() - (mainActivity.fab.getHeight() + 50);

                    ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
                    marginParams.setMargins((int) offsetX, (int) offsetY, 0, 0);

                    // The side is chosen by where the finger is released: at or left of half the
                    // layout width the row goes to the left edge, beyond it to the right edge.
                    int nRef = mainActivity.coordLayout.getWidth() / 2;
                    if (currX <= nRef) {

                        // On the left the dragged button sits at 16 and the other two follow with
                        // 60-pixel gaps; with a 160-wide fab and a 112-wide fab1, fab1 lands at
                        // 236 and fab2 at 160 + 112 + 120 + 16 = 408.
                        ViewGroup.MarginLayoutParams marginParams0 = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
                        marginParams0.setMargins(16, (int) offsetY, 0, 0);
                        CoordinatorLayout.LayoutParams layoutParams0 = new CoordinatorLayout.LayoutParams(marginParams0);
                        view.setLayoutParams(layoutParams0);

                        ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
                        // Half the height difference centres fab1 on the dragged button, e.g. (168
                        // - 120) / 2 = 24 below its top, and fab2 gets the same shift.
                        marginParams1.setMargins(mainActivity.fab.getWidth() + 60 + 16, (int) offsetY + (int) (mainActivity.fab.getHeight() - mainActivity.fab1.getHeight()) / 2, 0, 0);
                        CoordinatorLayout.LayoutParams layoutParams1 = new CoordinatorLayout.LayoutParams(marginParams1);
                        mainActivity.fab1.setLayoutParams(layoutParams1);

                        ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
                        marginParams2.setMargins(mainActivity.fab.getWidth() + mainActivity.fab1.getWidth() + 120 + 16, (int) offsetY + (int) (mainActivity.fab.getHeight() - mainActivity.fab1.getHeight()) / 2, 0, 0);
                        CoordinatorLayout.LayoutParams layoutParams2 = new CoordinatorLayout.LayoutParams(marginParams2);
                        mainActivity.fab2.setLayoutParams(layoutParams2);

                    } else if (currX > nRef) {

                        // Mirrored on the right: in a 1080-wide layout with a 160-wide fab and
                        // 112-wide fab1 and fab2, this gives 904, then 1080 - 160 - 112 - 76 =
                        // 732, then 1080 - (160 + 224) - 136 = 560, keeping 60-pixel gaps.
                        ViewGroup.MarginLayoutParams marginParams0 = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
                        marginParams0.setMargins(mainActivity.coordLayout.getWidth() - mainActivity.fab.getWidth() - 16, (int) offsetY, 0, 0);
                        CoordinatorLayout.LayoutParams layoutParams0 = new CoordinatorLayout.LayoutParams(marginParams0);
                        view.setLayoutParams(layoutParams0);

                        ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
                        marginParams1.setMargins(mainActivity.coordLayout.getWidth() - mainActivity.fab.getWidth() - mainActivity.fab1.getWidth() - 60 - 16, (int) offsetY + (int) (mainActivity.fab.getHeight() - mainActivity.fab1.getHeight()) / 2, 0, 0);
                        CoordinatorLayout.LayoutParams layoutParams1 = new CoordinatorLayout.LayoutParams(marginParams1);
                        mainActivity.fab1.setLayoutParams(layoutParams1);

                        ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
                        marginParams2.setMargins(mainActivity.coordLayout.getWidth() - (mainActivity.fab.getWidth() + mainActivity.fab2.getWidth() * 2) - 120 - 16, (int) offsetY + (int) (mainActivity.fab.getHeight() - mainActivity.fab1.getHeight()) / 2, 0, 0);
                        CoordinatorLayout.LayoutParams layoutParams2 = new CoordinatorLayout.LayoutParams(marginParams2);
                        mainActivity.fab2.setLayoutParams(layoutParams2);
                    }
                }
                break;
            }
        }
        // Returning true for every event, the down included, keeps the following moves and the up
        // coming to this listener.
        return true;
    }
}
