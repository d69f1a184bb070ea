package defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import android.view.KeyEvent;

import mengine.StateManager;

public class ElementTest extends GameTest {

    @Test
    public void killsChargeTheElementAndATapOnItsSlotUnleashesIt() {
        startLevel(0);
        key(KeyEvent.KEYCODE_POUND);
        // the prebuilt towers' kills charge their elements, each clamped at its objective
        waitUntil("an element charged", () -> ready() >= 0, 30000);
        int kind = ready();
        assertEquals(Screen.level.elementValueObjective[kind], Tower.elementCurrentValue[kind]);
        // the village at 11,8, in the element's square
        EndGate village = Screen.level.endGate[1];
        int energy = village.energy;
        cell(11, 8);
        // a tap on the charged kind's slot picks it and unleashes its power at the cursor
        int x = 25;
        for (int i = 0; i < kind; i++) {
            x += Tower.widths[i][0] + 10;
        }
        tap(x + 2, 300);
        assertFalse(Tower.elementPowerReady[kind]);
        assertEquals(energy - Screen.level.elementEnergyEnemy[kind], village.energy);
        // the animation runs in state 24, then play goes on
        waitUntil("state 24 to end", () -> StateManager.prevGameState == 24 && StateManager.gameState == 11, 15000);
    }

    private static int ready() {
        for (int i = 0; i < 4; i++) {
            if (Tower.elementPowerReady[i]) {
                return i;
            }
        }
        return -1;
    }
}
