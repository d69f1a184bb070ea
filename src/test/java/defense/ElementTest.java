package defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import android.view.KeyEvent;

public class ElementTest extends GameTest {

    @Test
    public void killsChargeTheElementAndFireUnleashesIt() {
        startLevel(0);
        key(KeyEvent.KEYCODE_POUND);
        // the prebuilt towers' kills charge their elements, each clamped at its objective
        waitUntil("an element charged", () -> ready() >= 0, 30000);
        int kind = ready();
        assertEquals(Screen.level.elementValueObjective[kind], Tower.elementCurrentValue[kind]);
        for (int i = 0; i < 4 && Screen.curTowerIdx != kind; i++) {
            key(KeyEvent.KEYCODE_0);
        }
        // the village at 11,8, in the element's square
        EndGate village = Screen.level.endGate[1];
        int energy = village.energy;
        cell(11, 8);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, FIRE));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, FIRE));
        waitState(24);
        assertFalse(Tower.elementPowerReady[kind]);
        assertEquals(energy - Screen.level.elementEnergyEnemy[kind], village.energy);
        waitState(11);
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
