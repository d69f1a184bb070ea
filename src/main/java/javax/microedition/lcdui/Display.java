package javax.microedition.lcdui;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.midlet.MIDlet;

import jalretia.android.AndroidView;

/**
 * Shows one Displayable at a time as the content view of the MIDlet's activity.
 */
public class Display {
    private static final Map<MIDlet, Display> displays = new HashMap<>();

    private final Activity activity;
    private volatile Displayable current;

    private Display(MIDlet midlet) {
        activity = midlet.getActivity();
    }

    /** The one Display of the given MIDlet. */
    public static synchronized Display getDisplay(MIDlet midlet) {
        Display display = displays.get(midlet);
        if (display == null) {
            display = new Display(midlet);
            displays.put(midlet, display);
        }
        return display;
    }

    /**
     * Shows the displayable in a new AndroidView on the UI thread (at once when called on it),
     * calling hideNotify on the previous Canvas and showNotify on the new one.
     */
    public void setCurrent(final Displayable displayable) {
        activity.runOnUiThread(() -> {
            AndroidView view = new AndroidView(activity, displayable);
            activity.setContentView(view);
            displayable.view = view;
            Displayable previous = current;
            current = displayable;
            if (previous instanceof Canvas) {
                AndroidView.doHideNotify((Canvas) previous);
            }
            if (displayable instanceof Canvas) {
                AndroidView.doShowNotify((Canvas) displayable);
            }
        });
    }

    /** The displayable last made current, or null. */
    public Displayable getCurrent() {
        return current;
    }
}
