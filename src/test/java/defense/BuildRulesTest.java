package defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;

import org.junit.Test;

public class BuildRulesTest extends GameTest {

    /** Builds the current kind at the cell and waits until it stands. */
    void build(int c, int r) {
        cell(c, r);
        key(FIRE);
        waitUntil("built at " + c + "," + r, () -> Screen.table[c][r] == Screen.STATE_TOWER
                && !Screen.isBuilding && !Screen.isCalculatingPath, 5000);
    }

    /** A living enemy that has reached its village and stays there, or one still on its way. */
    static Enemy enemy(boolean arrived) {
        for (Enemy e : Screen.enemies) {
            if (e != null && e.isAlive() && e.pathEnded == arrived && e.endGate != null) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void aTowerBlockingEveryPathIsRefundedASaleRepathsAndNoneGoesOnAnEnemy() {
        // level 2: the start gate at 0,3 opens to 0,2, 0,4 and 1,3
        startLevel(1);
        for (int i = 0; i < 3; i++) {
            key(KeyEvent.KEYCODE_0);
        }
        waitUntil("air tower picked", () -> Screen.curTowerIdx == 3, 5000);
        build(0, 2);
        build(0, 4);
        int money = Screen.player.money;
        assertEquals(Screen.level.INITIAL_MONEY - 2 * 25, money);
        cell(1, 3);
        key(FIRE);
        waitUntil("alert 127", () -> Screen.alertMsg == 127, 5000);
        assertEquals(Screen.STATE_NOTHING, Screen.table[1][3]);
        assertNull(Screen.towers[1][3]);
        assertEquals(GridMap.OPEN, Screen.map.grid[1][3]);
        assertEquals(money, Screen.player.money);

        key(KeyEvent.KEYCODE_POUND);
        Enemy[] found = new Enemy[1];
        // a finished sale has the enemies on their way search their paths again
        waitUntil("an enemy on its way", () -> (found[0] = enemy(false)) != null, 10000);
        Node[] path = found[0].getPath();
        cell(0, 2);
        key(KeyEvent.KEYCODE_STAR);
        waitUntil("sold", () -> Screen.table[0][2] == Screen.STATE_NOTHING, 5000);
        waitUntil("a new path", () -> found[0].getPath() != path, 5000);

        waitUntil("an enemy at a village", () -> (found[0] = enemy(true)) != null, 60000);
        Node village = found[0].endGate.node;
        cell(village.x, village.y);
        key(FIRE);
        assertEquals(47, Screen.alertMsg);
        assertEquals(Screen.STATE_NOTHING, Screen.table[village.x][village.y]);
        assertNull(Screen.towers[village.x][village.y]);
    }
}
