package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;

/**
 * A displayable the game paints itself, at its original size into an off-screen image that the
 * view shows scaled; input events are queued and handed to the game thread in serviceRepaints.
 */
public abstract class Canvas extends Displayable {
    private static final int KEY_PRESSED = 0;
    private static final int KEY_RELEASED = 1;
    private static final int POINTER_PRESSED = 2;
    private static final int POINTER_RELEASED = 3;

    /** Queued events as {type, keyCode or x, y}. */
    private final ArrayDeque<int[]> events = new ArrayDeque<>();
    private final Paint copyPaint = new Paint(0);
    private final Paint viewPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect viewRect = new Rect();
    private volatile boolean repaintRequested;
    private int originalWidth;
    private int originalHeight;
    /** Painted by the game thread. */
    private Image image;
    /** The last finished frame, drawn by the view; guarded by itself. */
    private Bitmap front;
    private android.graphics.Canvas frontCanvas;

    protected Canvas() {
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /** Has no effect: the view always fills the activity. */
    public void setFullScreenMode(boolean mode) {
    }

    /** Sets the size the game paints at and creates the off-screen image of that size. */
    public void setOriginalScreenSize(int width, int height) {
        originalWidth = width;
        originalHeight = height;
        image = Image.createImage(width, height);
        front = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frontCanvas = new android.graphics.Canvas(front);
    }

    /** Requests a paint at the next serviceRepaints. */
    public final void repaint() {
        repaintRequested = true;
    }

    /**
     * Dispatches queued events up to and including the first press, then runs a requested paint
     * into the off-screen image, publishes it to the view and returns once it is done.
     */
    public final void serviceRepaints() {
        dispatchEvents();
        if (!repaintRequested) {
            return;
        }
        repaintRequested = false;
        paint(image.getGraphics());
        synchronized (front) {
            frontCanvas.drawBitmap(image.getBitmap(), 0, 0, copyPaint);
        }
        View v = view;
        if (v != null) {
            v.postInvalidate();
        }
    }

    /** Paints one frame at the original size. */
    protected abstract void paint(Graphics g);

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    /** Called when this canvas becomes current. */
    public void showNotify() {
    }

    /** Called when another displayable replaces this canvas. */
    public void hideNotify() {
    }

    /** Queues a key press or release for the game thread; used by MIDlet. */
    public void postKeyEvent(int keyCode, boolean pressed) {
        post(pressed ? KEY_PRESSED : KEY_RELEASED, keyCode, 0);
    }

    /** Draws the last finished frame scaled to the view. */
    @Override
    public void onDraw(android.graphics.Canvas canvas) {
        viewRect.set(0, 0, view.getWidth(), view.getHeight());
        synchronized (front) {
            canvas.drawBitmap(front, null, viewRect, viewPaint);
        }
    }

    /** Queues a touch down or up as a pointer press or release in original-size units. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            int x = scale(event.getX(), originalWidth, view.getWidth());
            int y = scale(event.getY(), originalHeight, view.getHeight());
            post(action == MotionEvent.ACTION_DOWN ? POINTER_PRESSED : POINTER_RELEASED, x, y);
        }
        return true;
    }

    /** Converts a view coordinate to original-size units: value * original / viewSize. */
    static int scale(float value, int original, int viewSize) {
        return (int) (value * original / viewSize);
    }

    private void post(int type, int a, int b) {
        synchronized (events) {
            events.add(new int[] {type, a, b});
        }
    }

    /** Stops after a press so that a press and its release never reach the same frame. */
    private void dispatchEvents() {
        while (true) {
            int[] e;
            synchronized (events) {
                e = events.poll();
            }
            if (e == null) {
                return;
            }
            switch (e[0]) {
                case KEY_PRESSED:
                    keyPressed(e[1]);
                    return;
                case KEY_RELEASED:
                    keyReleased(e[1]);
                    break;
                case POINTER_PRESSED:
                    pointerPressed(e[1], e[2]);
                    return;
                default:
                    pointerReleased(e[1], e[2]);
                    break;
            }
        }
    }
}
