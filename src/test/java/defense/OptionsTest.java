/*
 * Walks the options screen. LEFT sets the selected yes/no item and RIGHT clears it: sound in
 * variable 0, vibration in variable 1. Each change reaches the matching SoundManager flag, and the
 * record store is read at the end, since the next start reads from it.
 */
package defense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import mengine.RMSManager;
import mengine.SoundManager;
import mengine.VarsManager;

public class OptionsTest extends GameTest {

    @Test
    public void yesNoItemsSetSaveAndApplySoundAndVibration() {
        toMainMenu();
        key(DOWN);
        key(FIRE);
        waitState(16);
        key(LEFT);
        waitUntil("sound on", () -> VarsManager.getValue(0) == 1, 2000);
        assertTrue(SoundManager.USE_SOUND);
        key(DOWN);
        key(LEFT);
        waitUntil("vibration on", () -> SoundManager.USE_VIBRATION, 2000);
        key(RIGHT);
        waitUntil("vibration off", () -> VarsManager.getValue(1) == 0, 2000);
        // a tap on the Sound row (rows of 24 px from y 142) flips it
        tap(60, 150);
        waitUntil("sound off", () -> VarsManager.getValue(0) == 0, 2000);
        assertFalse(SoundManager.USE_SOUND);
        // The tap left the Sound row selected, so LEFT turns sound back on. The saved pair is then
        // 1 for sound and 0 for vibration.
        key(LEFT);
        // what the next start reads back from the record store
        int[] saved = RMSManager.loadIntArray(RMSManager.RECORDID_VARS);
        assertArrayEquals(new int[] {1, 0}, Arrays.copyOf(saved, 2));
    }
}
