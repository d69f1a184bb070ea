/*
 * Drives level 1 by cursor keys, digit keys and taps: it builds an air tower, upgrades it twice,
 * sells it, then starts the attacks until the first kill. Money goes from 100 to 75 after the
 * build and to 15 after the two upgrades, which cost 60 together.
 */
package defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

public class PlayTest extends GameTest {

    @Test
    public void cursorBuildUpgradeSellAlertsAndAttacks() {
        startLevel(0);
        assertEquals(6, Screen.col);
        // The cursor starts at 6,6; UP then LEFT moves it to 5,5.
        key(UP);
        key(LEFT);
        assertEquals(5, Screen.col);
        assertEquals(5, Screen.row);
        // Digit keys move the cursor by their own rule: 9 lands on 9,9, and 1 then sets column 2.
        key(KeyEvent.KEYCODE_9);
        assertEquals(9, Screen.col);
        assertEquals(9, Screen.row);
        key(KeyEvent.KEYCODE_1);
        assertEquals(2, Screen.col);
        key(KeyEvent.KEYCODE_0);
        // the bar's drawing steps through every kind, so the pick is awaited rather than read once
        waitUntil("fire tower picked", () -> Screen.curTowerIdx == 1, 5000);
        // a tap on the fourth slot of the bar picks the air tower and builds it at the cursor
        tap(120, 300);
        waitUntil("air tower picked", () -> Screen.curTowerIdx == 3, 5000);
        assertEquals(75, Screen.player.money);
        waitUntil("built", () -> Screen.table[2][2] == Screen.STATE_TOWER, 5000);
        cell(4, 11);
        key(FIRE);
        assertEquals(23, Screen.alertMsg);
        cell(2, 2);
        key(FIRE);
        waitUntil("upgraded", () -> !Screen.isUpgrading, 5000);
        key(FIRE);
        waitUntil("upgraded twice", () -> !Screen.isUpgrading, 5000);
        assertEquals(2, Screen.towers[2][2].upgradeLevel);
        assertEquals(15, Screen.player.money);
        key(FIRE);
        assertEquals(155, Screen.alertMsg);
        cell(4, 2);
        key(FIRE);
        assertEquals(108, Screen.alertMsg);
        cell(2, 2);
        key(KeyEvent.KEYCODE_STAR);
        waitUntil("sold", () -> Screen.table[2][2] == Screen.STATE_NOTHING, 5000);
        // 35 * 75 / 100 is 26 in integer arithmetic, so the expected money is 41.
        assertEquals(15 + 35 * 75 / 100, Screen.player.money);
        int money = Screen.player.money;
        key(KeyEvent.KEYCODE_POUND);
        // The only built tower was sold, so the kill awaited below comes from the level's prebuilt
        // towers.
        assertTrue(Screen.level.attacksStarted());
        waitUntil("a kill", () -> Screen.enemiesKilled > 0, 20000);
        assertTrue(Screen.player.score > 0);
        assertTrue(Screen.player.money > money);
    }
}
