/*
 * Plays level 1 until game over and requires a win, with each of its three prebuilt towers seen
 * aiming at some point. The win must set variable 3 both in memory and in the record store. Level
 * 2 is then played to a loss while its catapult is seen aiming. aims only reads the current
 * targets, so it is polled inside the wait condition on every loop.
 */
package defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

import mengine.RMSManager;
import mengine.VarsManager;

public class WinLoseTest extends GameTest {

    @Test
    public void everyEnemyKilledWinsAndUnlocksEveryVillageLostLoses() {
        // level 1's prebuilt fire, air (basic) and ice towers stop every attack
        startLevel(0);
        key(KeyEvent.KEYCODE_POUND);
        // An array so the lambdas can write to it; the flags are or-ed, so one aiming moment at
        // any time during the wait counts.
        boolean[] aimed = new boolean[4];
        waitUntil("game over", () -> {
            aimed[0] |= aims(Screen.towers[3][4]);
            aimed[1] |= aims(Screen.towers[9][4]);
            aimed[2] |= aims(Screen.towers[8][6]);
            return mengine.StateManager.gameState == 13;
        }, 60000);
        assertTrue(aimed[0] && aimed[1] && aimed[2]);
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
        waitUntil("game over", () -> {
            aimed[3] |= aims(Screen.towers[8][5]);
            return mengine.StateManager.gameState == 13;
        }, 60000);
        assertTrue("the catapult shot", aimed[3]);
        assertNotEquals(Level.STATE_WIN, Screen.level.state);
        tap(120, 160);
        waitState(9);
    }

    /**
     * Returns true as soon as any slot of targetSelected is set, and false for a tower with none
     * set.
     */
    private static boolean aims(Tower tower) {
        for (boolean selected : tower.targetSelected) {
            if (selected) {
                return true;
            }
        }
        return false;
    }
}
