/*
 * Adapts a Displayable to an Android view by forwarding drawing, window focus and touch events
 * unchanged to the wrapped displayable, and returning its touch result. Static helpers send hide
 * and show notifications to a Canvas and tolerate a missing one.
 */
package jalretia.android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import com.solsatra.android.wrapper.Utils;

import javax.microedition.lcdui.Displayable;

public class AndroidView extends View {
  /**
   * Set once at construction; every callback on this view delegates to it.
   */
  private final Displayable displayable;

  public AndroidView(Context context, Displayable displayable) {
    super(context);
    this.displayable = displayable;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    displayable.onDraw(canvas);
  }

  /**
   * Its name and signature differ from the framework's onSizeChanged, so the framework never calls
   * it and it runs only when called directly.
   */
  public void onSizeChange(int w, int h) {
    displayable.onSizeChange(w, h);
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    displayable.onWindowFocusChanged(hasWindowFocus);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return displayable.onTouchEvent(event);
  }

  public static void doHideNotify(javax.microedition.lcdui.Canvas canvas) {
    if (canvas != null) {
      canvas.hideNotify();
    } else if (Utils.debugEnabled) {
      Log.w("AndroidView", "Trying to do hideNotify without canvas");
    }
  }

  public static void doShowNotify(javax.microedition.lcdui.Canvas canvas) {
    if (canvas != null) {
      canvas.showNotify();
    } else if (Utils.debugEnabled) {
      Log.w("AndroidView", "Trying to do showNotify without canvas");
    }
  }
}
