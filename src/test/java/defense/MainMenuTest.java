package defense;

import org.junit.Test;

public class MainMenuTest extends GameTest {

    @Test
    public void keysAndTapsMoveAndPickWhileContinueStaysHidden() {
        toMainMenu();
        // Continue is hidden until a level is won, so Play is selected
        key(FIRE);
        waitState(15);
        key(BACK);
        waitState(9);
        // up wraps to Exit; down wraps past the hidden Continue to Play, then Options
        key(UP);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitState(16);
        key(BACK);
        waitState(9);
        // rows of 24 px from y 94, the hidden item taking none: Play, Options, Help
        tap(120, 150);
        waitState(17);
    }
}
