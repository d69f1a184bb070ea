package javax.microedition.lcdui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Base of everything a Display can show; receives its view's drawing, size, focus and touch calls.
 */
public abstract class Displayable {
    /** The view showing this displayable, set by Display.setCurrent. */
    volatile View view;

    /** Draws this displayable into its view. */
    public void onDraw(android.graphics.Canvas canvas) {
    }

    public void onSizeChange(int w, int h) {
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }

    /** Returns whether the touch event was handled. */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
