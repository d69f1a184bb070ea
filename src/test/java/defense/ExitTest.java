/*
 * From the main menu, UP wraps the selection to Exit, and FIRE must then reach state 14 and finish
 * the activity.
 */
package defense;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest extends GameTest {

    @Test
    public void exitFinishesTheActivity() {
        toMainMenu();
        key(UP);
        key(FIRE);
        waitUntil("finishing", () -> activity.isFinishing(), 5000);
        assertTrue(mengine.StateManager.gameState == 14);
    }
}
