package defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.KeyEvent;

import org.junit.Test;

import mengine.RMSManager;
import mengine.VarsManager;

public class WinLoseTest extends GameTest {

    @Test
    public void everyEnemyKilledWinsAndUnlocksEveryVillageLostLoses() {
        // level 1's prebuilt towers stop every attack
        startLevel(0);
        key(KeyEvent.KEYCODE_POUND);
        waitUntil("game over", () -> mengine.StateManager.gameState == 13, 60000);
        assertEquals(Level.STATE_WIN, Screen.level.state);
        assertEquals(1, VarsManager.getValue(3));
        assertEquals(1, RMSManager.loadIntArray(RMSManager.RECORDID_VARS)[3]);
        key(FIRE);
        waitState(9);
        // Continue is shown now, above Play; level 2's lone catapult stops no attack
        key(DOWN);
        key(FIRE);
        waitState(15);
        key(DOWN);
        key(FIRE);
        waitState(11);
        key(KeyEvent.KEYCODE_POUND);
        waitUntil("game over", () -> mengine.StateManager.gameState == 13, 60000);
        assertNotEquals(Level.STATE_WIN, Screen.level.state);
        tap(120, 160);
        waitState(9);
    }
}
