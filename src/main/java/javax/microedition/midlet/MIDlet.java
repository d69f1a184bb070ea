package javax.microedition.midlet;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * A J2ME application hosted by an Android activity, which forwards its callbacks here.
 */
public abstract class MIDlet {
    private final Activity activity;

    public MIDlet(Activity activity) {
        this.activity = activity;
    }

    /** The activity hosting this MIDlet. */
    public Activity getActivity() {
        return activity;
    }

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    /** Finishes the activity; may be called from any thread. */
    public final void notifyDestroyed() {
        activity.runOnUiThread(activity::finish);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    /** Starts or resumes the application. */
    public void onResume() {
        startApp();
    }

    /** Pauses the application. */
    public void onPause() {
        pauseApp();
    }

    public void onStop() {
    }

    /** Destroys the application. */
    public void onDestroy() {
        destroyApp(true);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /** Hands the key code unchanged to the current Canvas as a key press; key repeats are dropped. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return postKey(keyCode, event == null || event.getRepeatCount() == 0, true);
    }

    /** Hands the key code unchanged to the current Canvas as a key release. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return postKey(keyCode, true, false);
    }

    public boolean onTrackballEvent(MotionEvent event) {
        return false;
    }

    /** Touches reach the game through its view, not through the activity. */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** Queues the key event when deliver is set; the key counts as consumed when something is current. */
    private boolean postKey(int keyCode, boolean deliver, boolean pressed) {
        Displayable current = Display.getDisplay(this).getCurrent();
        if (current == null) {
            return false;
        }
        if (deliver && current instanceof Canvas) {
            ((Canvas) current).postKeyEvent(keyCode, pressed);
        }
        return true;
    }
}
