/*
 * Picks the second entry of the level menu and checks the result against level 2's data. The
 * chosen index lands in variable 2, and map layers, gates, a prebuilt tower, a blocking object,
 * starting money and the background are set up before play.
 */
package defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mengine.VarsManager;

public class LevelSelectTest extends GameTest {

    @Test
    public void thePickWritesVariable2AndLoadsThatLevel() {
        startLevel(1);
        assertEquals(1, VarsManager.getValue(2));
        Level level = Screen.level;
        assertEquals(2, level.number);
        assertEquals(12, level.layers[1].columns);
        assertEquals(1, level.layers[0].map[0][3]);
        assertEquals(2, level.startGatesCount);
        assertEquals(2, level.endGatesCount);
        assertEquals(2, level.startGate[0].nAttacks);
        assertEquals(Screen.STATE_TOWER, Screen.table[8][5]);
        assertTrue(Screen.mapObjects[4][4].block);
        assertEquals(150, Screen.player.money);
        assertNotNull(Screen.imgBg);
    }
}
