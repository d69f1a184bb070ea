package mengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ar.norvavia.td.WrapperTestRunner;
import com.solsatra.android.wrapper.Utils;

/**
 * Paging and wrapping of a main menu (state 9) of 8 items, more than a page of 6. No level is
 * won (var 3 is 0), so its first item is hidden. Item 1 is a yes/no item on var 6, the others
 * write their position into var 4; the last leads to state 20, the others nowhere.
 */
@RunWith(WrapperTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusTest {
    static final int UP = 4, DOWN = 0x100, FIRE = 0x20, LEFT = 0x10, RIGHT = 0x40;
    /** y of the first row: a page of 6 item rows of 24 px centred on 320. */
    static final int FIRST_ROW_Y = 94 + 10;

    Image screen = Image.createImage(240, 320);
    Graphics g = screen.getGraphics();

    @Before
    public void mainMenuOfEightItems() throws IOException {
        mainMenu(30);
    }

    /** The menu with that selection image (0 for none), built and drawn. */
    void mainMenu(int selectionImage) throws IOException {
        Utils.setContext(RuntimeEnvironment.getApplication());
        new GameParser().parse(ResourceManager.getResource("/data/game.bin"));
        new FontsParser().parse(ResourceManager.getResource(ResourceManager.fontsResource));
        FontsManager.font = new ImageFont(0);
        FontsManager.fontBig = new ImageFont(1);
        FontsManager.font.loadPalettes();
        FontsManager.fontBig.loadPalettes();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0x5A);
        for (int v : new int[] {9, 210, 211, 1, 0, selectionImage}) {
            out.writeInt(v);
        }
        out.write(new byte[] {3, 0, 1, 2, 2, 3, 4, 3, 2, 1, 0});
        out.writeShort(8);
        for (int i = 0; i < 8; i++) {
            out.writeInt(212 + i);
            out.writeInt(i == 7 ? 20 : 1);
            out.writeByte(i == 1 ? 1 : 0);
            out.writeInt(i == 1 ? 6 : 4);
        }
        new MenuParser().parse(new ByteArrayInputStream(bytes.toByteArray()));
        StateManager.setGameState(9);
        VarsManager.setValue(4, -1);
        VarsManager.setValue(6, 0);
        // the back key lets updateMenu build the list again, as each test starts in state 9
        Menus.processKeys(KEYS.BACK, 9);
        Menus.updateMenu(9);
        Menus.drawMenu(g, 9);
    }

    void keys(int key, int times) {
        for (int i = 0; i < times; i++) {
            Menus.processKeys(key, 9);
            Menus.drawMenu(g, 9);
        }
    }

    /** Whether the screen shows anything but the menu's black background in that box. */
    boolean shows(int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        screen.getRGB(pixels, 0, w, x, y, w, h);
        for (int p : pixels) {
            if ((p & 0xFFFFFF) != 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theItemUnderTheYesNoItemIsCentredAgain() {
        // the yes/no item's text ends at x 120; the normal item in the next row reaches past it
        assertTrue(shows(125, FIRST_ROW_Y + 24 - 10, 115, 24));
    }

    @Test
    public void withoutASelectionImageKeysStillMoveTheSelection() throws IOException {
        mainMenu(0);
        keys(DOWN, 1);
        keys(UP, 1);
        keys(DOWN, 1);
        keys(FIRE, 1);
        assertEquals(2, VarsManager.getValue(4));
    }

    @Test
    public void selectionStartsPastTheHiddenItemOnTheYesNoItem() {
        keys(LEFT, 1);
        assertEquals(1, VarsManager.getValue(6));
        keys(RIGHT, 1);
        assertEquals(0, VarsManager.getValue(6));
    }

    @Test
    public void downReachesTheLastItemAndWrapsPastTheHiddenOne() {
        keys(DOWN, 7);
        keys(LEFT, 1);
        assertEquals(1, VarsManager.getValue(6));
        keys(DOWN, 6);
        keys(FIRE, 1);
        assertEquals(7, VarsManager.getValue(4));
        assertEquals(20, StateManager.gameState);
    }

    @Test
    public void upFromTheFirstShownItemWrapsToTheLastPage() {
        keys(UP, 1);
        // the page now ends with the last item, in its sixth row
        Menus.pointerReleased(120, FIRST_ROW_Y + 5 * 24, 9);
        assertEquals(7, VarsManager.getValue(4));
        assertEquals(20, StateManager.gameState);
    }

    @Test
    public void pagesScrollDownAndUpOneRowAtATime() {
        keys(DOWN, 6);
        // the page starts with item 2: the hidden item and the yes/no item are above it
        Menus.pointerReleased(120, FIRST_ROW_Y, 9);
        assertEquals(2, VarsManager.getValue(4));
        assertEquals(9, StateManager.gameState);
        keys(UP, 1);
        Menus.pointerReleased(120, FIRST_ROW_Y, 9);
        assertEquals(1, VarsManager.getValue(6));
    }
}
