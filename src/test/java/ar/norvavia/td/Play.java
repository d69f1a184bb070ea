package ar.norvavia.td;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game as a user would, in Robolectric, on a 240x320 window, and follows the input
 * script named by -Dplay, one step a line: "key CODE" (an Android key code, pressed and
 * released), "tap X Y", "wait MS", "shot NAME" (the window to target/play/NAME.png). Without a
 * script it waits a few seconds and takes one shot. Not part of the test suite: run it with
 * mvn -q test -Dtest=Play -Dplay=script.txt
 */
@RunWith(WrapperTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w240dp-h320dp-mdpi")
public class Play {

    @Test
    public void play() throws Exception {
        // Robolectric's media player plays nothing; it accepts any sound file as one second long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String script = System.getProperty("play");
        List<String> steps = script == null || script.isEmpty()
                ? Arrays.asList("wait 4000", "shot start")
                : Files.readAllLines(Paths.get(script));
        for (String step : steps) {
            String[] w = step.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            System.out.println("play: " + step.trim());
            switch (w[0]) {
                case "key":
                    key(activity, Integer.parseInt(w[1]));
                    break;
                case "tap":
                    tap(activity, Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                    break;
                case "wait":
                    long end = System.currentTimeMillis() + Long.parseLong(w[1]);
                    while (System.currentTimeMillis() < end) {
                        shadowOf(Looper.getMainLooper()).idle();
                        Thread.sleep(10);
                    }
                    break;
                case "shot":
                    Bitmap shot = shot(activity);
                    File file = new File("target/play/" + w[1] + ".png");
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown step: " + step);
            }
        }
    }

    /** Presses and releases the key, through the activity. */
    public static void key(Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** A touch down and up at that window point, through the activity. */
    public static void tap(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** What the window shows. */
    public static Bitmap shot(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
