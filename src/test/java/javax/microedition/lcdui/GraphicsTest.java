/*
 * Checks the drawing layer by reading pixels back from off-screen images. Each test draws into a
 * fresh image and compares exact ARGB values at chosen points, with px reading one pixel and solid
 * and assertRedBox building and checking filled boxes. The tests cover anchors, rectangle
 * outlines, clipping under translation, mirrored regions, alpha blending, touch scaling and sprite
 * frame sequences. Native graphics mode is set so the read-back pixels come from real rendering.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import ar.norvavia.td.WrapperTestRunner;

/** The wrapper's drawing, images, sprites and touch scaling, checked by pixels. */
@RunWith(WrapperTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
    /**
     * Expected colours carry alpha FF because getRGB reports opaque pixels with it, while setColor
     * is given plain RGB such as 0xFF0000 and is expected to come back as RED.
     */
    static final int WHITE = 0xFFFFFFFF;
    static final int BLACK = 0xFF000000;
    static final int RED = 0xFFFF0000;
    static final int BLUE = 0xFF0000FF;

    /**
     * getRGB is asked for a 1x1 region with a scan length of 1, so the single pixel lands in the
     * one-element array.
     */
    static int px(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0];
    }

    /**
     * rgb is plain RGB as setColor takes it, and the fill covers every pixel of the image.
     */
    static Image solid(int w, int h, int rgb) {
        Image img = Image.createImage(w, h);
        Graphics g = img.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, w, h);
        return img;
    }

    /** The box is red and each pixel just outside it is white. */
    static void assertRedBox(Image img, int x, int y, int w, int h) {
        // Running i from -1 to w, and j likewise, adds a one-pixel ring around the box, so a 4x2
        // box checks 6x4 = 24 pixels. Callers must keep that ring inside the image.
        for (int i = -1; i <= w; i++) {
            for (int j = -1; j <= h; j++) {
                boolean inside = i >= 0 && j >= 0 && i < w && j < h;
                assertEquals("at " + (x + i) + "," + (y + j), inside ? RED : WHITE, px(img, x + i, y + j));
            }
        }
    }

    @Test
    public void newImagesAreWhite() {
        // All six pixels of the 3x2 image are read in one call with scan length 3, and each must
        // be opaque white.
        Image img = Image.createImage(3, 2);
        int[] all = new int[6];
        img.getRGB(all, 0, 3, 0, 0, 3, 2);
        for (int p : all) {
            assertEquals(WHITE, p);
        }
    }

    @Test
    public void drawImageAnchors() {
        Image red = solid(4, 2, 0xFF0000);
        // Each row holds the anchor, then the expected top-left corner of the 4x2 image drawn at
        // (10,10). For HCENTER|VCENTER that is 10-4/2 = 8 and 10-2/2 = 9, for RIGHT|BOTTOM 10-4 =
        // 6 and 10-2 = 8. Anchor 0 is expected to act like TOP|LEFT.
        int[][] cases = {
            {Graphics.HCENTER | Graphics.VCENTER, 8, 9},
            {Graphics.RIGHT | Graphics.BOTTOM, 6, 8},
            {0, 10, 10},
            {Graphics.TOP | Graphics.LEFT, 10, 10},
        };
        for (int[] c : cases) {
            // A fresh image for each case keeps boxes from earlier cases out of the white ring
            // that assertRedBox checks.
            Image dst = Image.createImage(20, 20);
            dst.getGraphics().drawImage(red, 10, 10, c[0]);
            assertRedBox(dst, c[1], c[2], 4, 2);
        }
    }

    @Test
    public void drawRectCoversOneMorePixelEachWay() {
        Image img = Image.createImage(12, 12);
        // The outline is expected to span width+1 by height+1 pixels, x 2..6 and y 3..8. So (6,8)
        // is black, (7,8) and (6,9) stay white, and the interior point (4,5) is untouched.
        img.getGraphics().drawRect(2, 3, 4, 5);
        assertEquals(BLACK, px(img, 2, 3));
        assertEquals(BLACK, px(img, 6, 8));
        assertEquals(BLACK, px(img, 6, 3));
        assertEquals(WHITE, px(img, 7, 8));
        assertEquals(WHITE, px(img, 6, 9));
        assertEquals(WHITE, px(img, 4, 5));
    }

    @Test
    public void setClipReplacesTheClipAndFollowsTheTranslation() {
        Image img = Image.createImage(20, 20);
        Graphics g = img.getGraphics();
        g.setColor(0xFF0000);
        // The clip is set after translating, so its coordinates are in the translated space.
        g.translate(5, 5);
        g.setClip(0, 0, 2, 2);
        // The two clips do not overlap, so an intersection would be empty. The assertions expect
        // the second call to replace the first.
        g.setClip(3, 3, 2, 2);
        assertEquals(3, g.getClipX());
        assertEquals(2, g.getClipWidth());
        // (-5,-5) in translated space is the device origin, so the fill spans the whole image.
        // Only the clip is painted, at device 3+5 = 8 to 9 on each axis.
        g.fillRect(-5, -5, 20, 20);
        assertRedBox(img, 8, 8, 2, 2);
        // Moving the origin leaves the clip fixed on the device, so its reported corner drops by
        // the translation: 3-1 = 2 and 3-2 = 1.
        g.translate(1, 2);
        assertEquals(2, g.getClipX());
        assertEquals(1, g.getClipY());
    }

    @Test
    public void drawRegionMirrorsAndDrawRgbBlends() {
        // The source is two pixels: red at x 0 and blue at x 1.
        Image src = Image.createImage(2, 1);
        Graphics s = src.getGraphics();
        s.setColor(0xFF0000);
        s.fillRect(0, 0, 1, 1);
        s.setColor(0x0000FF);
        s.fillRect(1, 0, 1, 1);
        Image dst = Image.createImage(4, 2);
        Graphics g = dst.getGraphics();
        // TRANS_MIRROR flips the region left to right. Drawn at (1,0) with anchor 0, blue lands at
        // x 1 and red at x 2.
        g.drawRegion(src, 0, 0, 2, 1, Sprite.TRANS_MIRROR, 1, 0, 0);
        assertEquals(BLUE, px(dst, 1, 0));
        assertEquals(RED, px(dst, 2, 0));
        // With RIGHT|TOP at x 4, the 2-pixel region is expected to cover x 2..3 of row 1,
        // unflipped.
        g.drawRegion(src, 0, 0, 2, 1, Sprite.TRANS_NONE, 4, 1, Graphics.RIGHT | Graphics.TOP);
        assertEquals(RED, px(dst, 2, 1));
        assertEquals(BLUE, px(dst, 3, 1));

        // With scan length 1 and height 2, the two values go to (0,0) and (0,1). Alpha 0x80 red
        // over the white at (0,0) keeps red at FF and pulls green to about 255*(1-128/255) = 127.
        g.drawRGB(new int[] {0x80FF0000, 0x80FF0000}, 0, 1, 0, 0, 1, 2, true);
        int blended = px(dst, 0, 0);
        assertEquals(0xFF, (blended >> 16) & 0xFF);
        // The tolerance of 2 leaves room for rounding in the blend.
        assertTrue(Integer.toHexString(blended), Math.abs(((blended >> 8) & 0xFF) - 0x7F) <= 2);
        // With processAlpha false, the alpha of 0 is ignored and (0,1) becomes opaque red.
        g.drawRGB(new int[] {0x00FF0000}, 0, 1, 0, 1, 1, 1, false);
        assertEquals(RED, px(dst, 0, 1));
    }

    @Test
    public void touchPointsScaleToOriginalUnits() {
        // The expected results fit value times the second argument divided by the third, cut
        // toward zero: 100*240/480 = 50, 479.9*0.5 = 239.95 gives 239, and 240*320/480 = 160.
        assertEquals(50, Canvas.scale(100, 240, 480));
        assertEquals(239, Canvas.scale(479.9f, 240, 480));
        assertEquals(160, Canvas.scale(240, 320, 480));
    }

    /** A 4x4 image cut in four 2x2 frames, each a colour of its own. */
    static Sprite quarters() {
        // Frame f is filled in the cell at column f%2 and row f/2, so frames 0..3 sit at (0,0),
        // (2,0), (0,2) and (2,2). The blue byte 0x10*(f+1) marks each frame.
        Image img = Image.createImage(4, 4);
        Graphics g = img.getGraphics();
        int[] colours = {0x000010, 0x000020, 0x000030, 0x000040};
        for (int f = 0; f < 4; f++) {
            g.setColor(colours[f]);
            g.fillRect(f % 2 * 2, f / 2 * 2, 2, 2);
        }
        return new Sprite(img, 2, 2);
    }

    static int shown(Sprite sprite) {
        Image dst = Image.createImage(2, 2);
        sprite.paint(dst.getGraphics());
        // Paints the sprite into a 2x2 image and turns the blue byte at (1,1) back into a frame
        // number. For example, 0x30/0x10-1 = 2.
        return (px(dst, 1, 1) & 0xFF) / 0x10 - 1;
    }

    @Test
    public void spriteFramesRunAcrossThenDownAndSequencesWrap() {
        Sprite sprite = quarters();
        // With no sequence set, the length equals the image's four frames.
        assertEquals(4, sprite.getFrameSequenceLength());
        for (int f = 0; f < 4; f++) {
            sprite.setFrame(f);
            assertEquals(f, shown(sprite));
        }
        // The sequence {3,1} shows raw frame 3 first. getFrame then counts positions in the
        // sequence, not raw frames, so after two nextFrame calls it wraps to position 0, and
        // prevFrame from 0 wraps to position 1.
        sprite.setFrameSequence(new int[] {3, 1});
        assertEquals(3, shown(sprite));
        sprite.nextFrame();
        assertEquals(1, shown(sprite));
        sprite.nextFrame();
        assertEquals(0, sprite.getFrame());
        sprite.prevFrame();
        assertEquals(1, sprite.getFrame());
        assertEquals(1, shown(sprite));
        // A null sequence restores the default order 0..3 at position 0, and prevFrame from there
        // wraps to frame 3.
        sprite.setFrameSequence(null);
        assertEquals(4, sprite.getFrameSequenceLength());
        assertEquals(0, shown(sprite));
        sprite.prevFrame();
        assertEquals(3, shown(sprite));
    }
}
