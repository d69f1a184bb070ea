/*
 * Tests Util's byte-order readers, integer square root and bounded random numbers. It also runs
 * the engine's parsers on data files cut short, expecting each parser to keep what it fully read
 * before the cut and leave later fields alone. Expected values follow the records GenerateData
 * writes.
 */
package mengine;

import static defense.DataParsersTest.cut;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;

import ar.norvavia.td.WrapperTestRunner;

/** Util's stream readers and math, and the engine's parsers on data files cut short. */
@RunWith(WrapperTestRunner.class)
public class ReadersAndParsersTest {

    /**
     * Each int is narrowed to a byte, so 0xFF is stored as -1, but a stream read gives it back as
     * 255.
     */
    static InputStream bytes(int... b) {
        byte[] data = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            data[i] = (byte) b[i];
        }
        return new ByteArrayInputStream(data);
    }

    /** The first n bytes of the data file. */
    static InputStream head(String file, int n) throws IOException {
        // Only the first n bytes of the file are exposed. The path is relative to the working
        // directory, so the tests must run from the project root.
        return new ByteArrayInputStream(Files.readAllBytes(Paths.get("src/main/assets/data", file)), 0, n);
    }

    @Test
    public void shortAndIntAreBigEndianAndShortIsSigned() throws IOException {
        // 0xFFFE read as a signed short is -2. Ints are big-endian, so 0x80 in the first byte
        // gives a negative value.
        assertEquals(0x1234, Util.readShort(bytes(0x12, 0x34)));
        assertEquals(-2, Util.readShort(bytes(0xFF, 0xFE)));
        assertEquals(0x01020304, Util.readInt(bytes(1, 2, 3, 4)));
        assertEquals(0x0001FFFF, Util.readInt(bytes(0, 1, 0xFF, 0xFF)));
        assertEquals(0x80000001, Util.readInt(bytes(0x80, 0, 0, 1)));
    }

    @Test
    public void littleEndianIntsAndEndOfStream() throws IOException {
        // Each group of four bytes is read low byte first: 4,3,2,1 gives 0x01020304, and
        // 0x40,6,0,0 gives 0x0640 = 1600.
        assertArrayEquals(new int[] {0x01020304, -1, 1600},
                Util.readnIntsLittleEndian(bytes(4, 3, 2, 1, 0xFF, 0xFF, 0xFF, 0xFF, 0x40, 6, 0, 0), 3));
        InputStream is = bytes(7);
        assertEquals(7, Util.readByte(is));
        try {
            // At the end of the stream, readByte throws IOException instead of returning -1.
            Util.readByte(is);
            fail("no byte left");
        } catch (IOException expected) {
        }
        try {
            // Three bytes are not enough for an int, and the read throws rather than padding.
            Util.readInt(bytes(1, 2, 3));
            fail("three bytes are no int");
        } catch (IOException expected) {
        }
    }

    @Test
    public void fastSqrtRoundsDown() {
        // Results are rounded down: 99 gives 9, and negative input gives 0. 46340 squared is
        // 2147395600, which still fits in an int. 46341 squared would pass Integer.MAX_VALUE, so
        // MAX_VALUE gives 46340.
        assertEquals(9, Util.fastSqrt(99));
        assertEquals(10, Util.fastSqrt(100));
        assertEquals(0, Util.fastSqrt(0));
        assertEquals(0, Util.fastSqrt(-4));
        assertEquals(46339, Util.fastSqrt(46340 * 46340 - 1));
        assertEquals(46340, Util.fastSqrt(Integer.MAX_VALUE));
    }

    @Test
    public void iRndStaysWithinBothBounds() {
        boolean[] seen = new boolean[3];
        // 300 draws check that both bounds are inclusive and that each of 3, 4 and 5 turns up.
        // Equal bounds must return that one value.
        for (int i = 0; i < 300; i++) {
            int r = Util.iRnd(3, 5);
            assertTrue("got " + r, r >= 3 && r <= 5);
            seen[r - 3] = true;
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
        assertEquals(-2, Util.iRnd(-2, -2));
    }

    @Test
    public void gameHeaderKeepsTheResourcesReadBeforeTheCut() throws IOException {
        // The fields are set to -1 first, so the test can tell fields the cut header never reached
        // from those it set.
        ResourceManager.levelsResource = -1;
        ResourceManager.menusResource = -1;
        // game.bin is a tag byte and then ten ints. 23 bytes = 1 + 5*4 + 2, so the fonts, texts,
        // enemies, towers and villagers numbers are whole, and the levels number is cut.
        new GameParser().parse(head("game.bin", 23));
        assertEquals(1, ResourceManager.fontsResource);
        assertEquals(2, ResourceManager.textsResource);
        assertEquals(5, ResourceManager.villagersResource);
        assertEquals(-1, ResourceManager.levelsResource);
        assertEquals(-1, ResourceManager.menusResource);
    }

    @Test
    public void fontsKeepTheWholeFontsBeforeTheCut() throws IOException {
        // GenerateData writes fonts 10, 11 and 12 with 4, 7 and 2 palette colours. The expected
        // result has the first two fonts whole, the third font's first colour, and no fourth font.
        new FontsParser().parse(cut("fonts.bin", 3));
        assertEquals(10, ImageFont.files[0]);
        assertArrayEquals(new int[] {0xFFFFFF, 0xFF4040, 0xFFCF44, 0x3CC850}, ImageFont.palettes[0]);
        assertEquals(7, ImageFont.palettes[1].length);
        assertEquals(0x606060, ImageFont.palettes[1][6]);
        assertEquals(12, ImageFont.files[2]);
        assertEquals(0xFFFFFF, ImageFont.palettes[2][0]);
        assertNull(ImageFont.palettes[3]);
    }

    @Test
    public void menusKeepTheFirstMenuWhole() throws IOException {
        // The first menu is GenerateData's main menu, state 9. Its three animation lists come from
        // the count-prefixed byte lists, and it has six items with next states 25, 15, 16, 17, 20
        // and 14. Menu 2 is the options menu of two yes/no items, and menu 3 is the pause menu.
        new MenuParser().parse(cut("menus.bin", 3));
        assertEquals(9, Menus.states[0]);
        assertEquals(210, Menus.titles[0]);
        assertEquals(211, Menus.headers[0]);
        assertEquals(1, Menus.backStates[0]);
        assertEquals(30, Menus.menuSelectionImage[0]);
        assertArrayEquals(new int[] {0, 1, 2}, Menus.menuSelectionAnimStart[0]);
        assertArrayEquals(new int[] {3, 4}, Menus.menuSelectionAnimLoop[0]);
        assertArrayEquals(new int[] {2, 1, 0}, Menus.menuSelectionAnimEnd[0]);
        assertArrayEquals(new int[] {212, 213, 214, 215, 216, 217}, Menus.menuItems[0]);
        assertArrayEquals(new int[] {25, 15, 16, 17, 20, 14}, Menus.menuNextStates[0]);
        assertArrayEquals(new int[] {4, 4, 4, 4, 4, 4}, Menus.menuItemVars[0]);
        assertArrayEquals(new int[] {1, 1}, Menus.menuItemType[2]);
        assertEquals(12, Menus.states[3]);
        assertEquals(263, Menus.menuItems[3][1]);
    }

    @Test
    public void screensKeepTheScreensBeforeTheCut() throws IOException {
        // Screen 20's title 250 is read but its text is not, so the cut falls inside the fourth
        // screen, after its title.
        new ScreensParser().parse(cut("screens.bin", 3));
        assertEquals(3, ScreensManager.states[0]);
        assertEquals(2000, ScreensManager.timers[0]);
        assertEquals(2, ScreensManager.events[0]);
        assertEquals(17, ScreensManager.states[2]);
        assertEquals(1, ScreensManager.types[2]);
        assertEquals(9, ScreensManager.backStates[2]);
        assertEquals(2, ScreensManager.clearScreen[2]);
        assertEquals(241, ScreensManager.texts[2]);
        assertEquals(20, ScreensManager.states[3]);
        assertEquals(250, ScreensManager.titles[3]);
        assertEquals(0, ScreensManager.texts[3]);
    }
}
