/*
 * Starts the activity and checks at state 3 that fonts, menus, screens and every data table are
 * loaded, then checks at state 5 that the title is drawn. The title check counts pixels in rows 28
 * to 44 across the full width whose RGB value exceeds 0x808080.
 */
package defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;

import mengine.FontsManager;
import mengine.Menus;
import mengine.ScreensManager;

public class StartTest extends GameTest {

    @Test
    public void loadsEveryDataFileThenShowsSplashAndTitle() {
        startGame();
        waitState(3);
        assertNotEquals(null, FontsManager.fontMedium);
        assertEquals(12, Menus.states[3]);
        assertEquals(20, ScreensManager.states[3]);
        assertEquals(2, Level.numbers[1]);
        assertEquals(25, Tower.costs[3][0]);
        assertEquals(2, Enemy.speeds[1]);
        assertEquals(20, EndGate.widths[0]);
        assertEquals(1, MapObject.blockEnemies[0]);
        waitState(5);
        frames(2);
        // the title's text, scaled to the window, lies in the band at the top
        Bitmap shot = shot();
        int lit = 0;
        for (int x = 0; x < 240; x++) {
            for (int y = 28; y < 45; y++) {
                // Masking drops alpha, and the 24-bit value is compared as one number. A pixel
                // counts when red is above 0x80, or when red is 0x80 and green and blue together
                // are above 0x8080.
                lit += (shot.getPixel(x, y) & 0xffffff) > 0x808080 ? 1 : 0;
            }
        }
        assertTrue(lit > 50);
    }
}
