package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image held in an ARGB_8888 Bitmap; only images made by createImage(w, h) can be drawn on.
 */
public class Image {
    private final Bitmap bitmap;
    private final boolean mutable;

    private Image(Bitmap bitmap, boolean mutable) {
        this.bitmap = bitmap;
        this.mutable = mutable;
    }

    /** A mutable image of the given size, filled with white. */
    public static Image createImage(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return new Image(bitmap, true);
    }

    /** Decodes an image (PNG) from the stream. */
    public static Image createImage(InputStream is) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        if (bitmap == null) {
            throw new IOException("Cannot decode image");
        }
        return new Image(bitmap, false);
    }

    /** An image from 0xAARRGGBB pixels, row after row; alpha is ignored unless processAlpha. */
    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        return new Image(toBitmap(rgb, 0, width, width, height, processAlpha), false);
    }

    /** An immutable Bitmap of the given pixels; alpha is made opaque unless processAlpha. */
    static Bitmap toBitmap(int[] rgb, int offset, int scanlength, int width, int height,
            boolean processAlpha) {
        if (!processAlpha) {
            int[] opaque = new int[width * height];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    opaque[row * width + col] = 0xFF000000 | rgb[offset + row * scanlength + col];
                }
            }
            rgb = opaque;
            offset = 0;
            scanlength = width;
        }
        return Bitmap.createBitmap(rgb, offset, scanlength, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Copies the pixels of the given area into rgbData as 0xAARRGGBB. */
    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
        bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
    }

    /** A new Graphics drawing on this image, which must be mutable. */
    public Graphics getGraphics() {
        if (!mutable) {
            throw new IllegalStateException("Image is immutable");
        }
        return new Graphics(bitmap);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    Bitmap getBitmap() {
        return bitmap;
    }
}
