/*
 * Opens the help window from the main menu by keys and checks its colour. Both help and the About
 * screen are then left by BACK or by a tap, each time returning to menu state 9.
 */
package defense;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpAboutTest extends GameTest {

    @Test
    public void helpWindowAndAboutScreenGoBackByKeyOrTap() {
        toMainMenu();
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitState(17);
        frames(2);
        // the help window, centred on the screen
        assertEquals(0xff1a237e, shot().getPixel(5, 160));
        key(BACK);
        waitState(9);
        // With Continue hidden, y 175 falls in the fourth visible row (166 to 190), which leads to
        // state 20 just as three DOWN presses do.
        tap(120, 175);
        waitState(20);
        tap(120, 160);
        waitState(9);
        key(DOWN);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        waitState(20);
        key(BACK);
        waitState(9);
    }
}
