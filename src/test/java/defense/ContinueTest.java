package defense;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.solsatra.android.wrapper.Utils;

import mengine.RMSManager;

public class ContinueTest extends GameTest {

    @Test
    public void continuePlaysTheSavedLevelAgain() {
        // what an earlier session saved: level 2 chosen, one level won
        Utils.setContext(RuntimeEnvironment.getApplication());
        RMSManager.save(RMSManager.RECORDID_VARS, new int[] {0, 0, 1, 1, 0, 0, 0, 0, 0, 0});
        toMainMenu();
        // Continue is shown now, and selected first
        key(FIRE);
        waitState(11);
        assertEquals(2, Screen.level.number);
    }
}
