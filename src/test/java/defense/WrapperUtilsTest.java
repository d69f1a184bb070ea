/*
 * Exercises the wrapper's Utils once the game has started. It reads an asset by its slash path and
 * gets null for a missing one. It also shows toasts, where the latest one's text is reported and
 * closeToast cancels it, and runs a trace start and stop that must not throw.
 */
package defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.solsatra.android.wrapper.Utils;

public class WrapperUtilsTest extends GameTest {

    @Test
    public void resourcesToastsAndTraces() throws Exception {
        startGame();
        try (InputStream is = Utils.getResourceAsStream("/data/game.bin")) {
            assertEquals(0x46, is.read());
        }
        assertNull(Utils.getResourceAsStream("/data/none.bin"));
        Utils.toast("first", Toast.LENGTH_SHORT);
        // Two toasts in a row: the check reads the second one, and closeToast must cancel that
        // latest toast.
        Utils.toast("second", Toast.LENGTH_LONG);
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        Utils.closeToast();
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        Utils.startTrace();
        Utils.stopTrace();
    }
}
