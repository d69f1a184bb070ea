package defense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ar.norvavia.td.MainActivity;
import ar.norvavia.td.Play;
import ar.norvavia.td.WrapperTestRunner;
import mengine.StateManager;

/**
 * Starts the game from MainActivity on a 240x320 window, so that screen points are game points,
 * and plays it as a user does: keys and taps through the activity, while the game's own thread
 * runs. Each test class runs in a JVM of its own (see the pom), as the game keeps its screen and
 * thread in statics.
 */
@RunWith(WrapperTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w240dp-h320dp-mdpi")
public abstract class GameTest {
    static final int UP = KeyEvent.KEYCODE_DPAD_UP;
    static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
    static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
    static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
    static final int FIRE = KeyEvent.KEYCODE_DPAD_CENTER;
    static final int BACK = KeyEvent.KEYCODE_BACK;
    static final int SOFTKEY = KeyEvent.KEYCODE_O;

    ActivityController<MainActivity> controller;
    MainActivity activity;

    void startGame() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** From the start, past the splash and the title, to the main menu. */
    void toMainMenu() {
        startGame();
        waitState(5);
        key(FIRE);
        waitState(9);
    }

    /** From the start to playing level 0 or 1, picked in the level menu. */
    void startLevel(int index) {
        toMainMenu();
        key(FIRE);
        waitState(15);
        if (index == 1) {
            key(DOWN);
        }
        key(FIRE);
        waitState(11);
    }

    /** Presses and releases the key; returns once the game has seen both. */
    void key(int code) {
        Play.key(activity, code);
        frames(3);
    }

    /** A touch down and up at that window point; returns once the game has seen both. */
    void tap(int x, int y) {
        Play.tap(activity, x, y);
        frames(3);
    }

    void frames(int n) {
        long end = Screen.frameCounter + n;
        waitUntil(n + " frames", () -> Screen.frameCounter >= end, 10000);
    }

    /** Waits for the state, then two frames more, as a screen or menu is set up in its first. */
    void waitState(int state) {
        waitUntil("state " + state + " (now " + StateManager.gameState + ")",
                () -> StateManager.gameState == state, 15000);
        frames(2);
    }

    /** Runs the main looper while the game's thread runs, until the condition holds. */
    static void waitUntil(String what, BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the window shows. */
    Bitmap shot() {
        return Play.shot(activity);
    }

    /** Moves the cursor to that cell by tapping it. */
    void cell(int col, int row) {
        tap(col * 20 + 10, row * 20 + 10);
    }
}
