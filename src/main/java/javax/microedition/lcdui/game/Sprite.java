package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated image cut into equal frames (left to right, then top to bottom), played through a
 * frame sequence and drawn at a position with a transform.
 */
public class Sprite {
    public static final int TRANS_NONE = 0;
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_MIRROR_ROT270 = 4;
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_MIRROR_ROT90 = 7;

    private final Image image;
    private final int frameWidth;
    private final int frameHeight;
    private final int columns;
    private final int frameCount;
    private int[] sequence;
    private int sequenceIndex;
    private int x;
    private int y;
    private int transform;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        columns = image.getWidth() / frameWidth;
        frameCount = columns * (image.getHeight() / frameHeight);
        setFrameSequence(null);
    }

    /** Sets the frames to play (a copy is kept; null means 0..n-1) and goes to its first entry. */
    public void setFrameSequence(int[] frameSequence) {
        if (frameSequence == null) {
            sequence = new int[frameCount];
            for (int i = 0; i < frameCount; i++) {
                sequence[i] = i;
            }
        } else {
            sequence = frameSequence.clone();
        }
        sequenceIndex = 0;
    }

    /** Selects an entry of the frame sequence. */
    public void setFrame(int sequenceIndex) {
        this.sequenceIndex = sequenceIndex;
    }

    /** The current entry of the frame sequence. */
    public int getFrame() {
        return sequenceIndex;
    }

    /** Advances to the next entry, wrapping to the first. */
    public void nextFrame() {
        sequenceIndex = (sequenceIndex + 1) % sequence.length;
    }

    /** Steps back to the previous entry, wrapping to the last. */
    public void prevFrame() {
        sequenceIndex = (sequenceIndex + sequence.length - 1) % sequence.length;
    }

    public int getFrameSequenceLength() {
        return sequence.length;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** The frame width. */
    public int getWidth() {
        return frameWidth;
    }

    /** The frame height. */
    public int getHeight() {
        return frameHeight;
    }

    /** One of the TRANS_ constants, applied when painting. */
    public void setTransform(int transform) {
        this.transform = transform;
    }

    /** Draws the current frame with its top-left corner at the position. */
    public void paint(Graphics g) {
        int frame = sequence[sequenceIndex];
        g.drawRegion(image, (frame % columns) * frameWidth, (frame / columns) * frameHeight,
                frameWidth, frameHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
