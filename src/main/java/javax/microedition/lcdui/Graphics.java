package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import javax.microedition.lcdui.game.Sprite;

/**
 * Draws on an Image's Bitmap through an Android Canvas, pixel-exact (no antialiasing), with J2ME
 * coordinates, anchors, translation and clip.
 */
public class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private final android.graphics.Canvas canvas;
    private final Paint paint = new Paint(0);
    private final Matrix matrix = new Matrix();
    private final Rect srcRect = new Rect();
    private final Rect regionRect = new Rect();
    private final RectF oval = new RectF();
    private final Path path = new Path();
    private int translateX;
    private int translateY;
    /** The clip in untranslated coordinates. */
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    /** Draws on the bitmap, with no translation, the whole bitmap as clip and black colour. */
    Graphics(Bitmap bitmap) {
        canvas = new android.graphics.Canvas(bitmap);
        // setClip restores to this unclipped state before clipping again.
        canvas.save();
        clipWidth = bitmap.getWidth();
        clipHeight = bitmap.getHeight();
        paint.setColor(0xFF000000);
    }

    /** Sets the colour as 0xRRGGBB (always opaque). */
    public void setColor(int rgb) {
        paint.setColor(0xFF000000 | rgb);
    }

    public void fillRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        int left = x + translateX;
        int top = y + translateY;
        canvas.drawRect(left, top, left + width, top + height, paint);
    }

    /** Outlines a rectangle covering width + 1 by height + 1 pixels. */
    public void drawRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.STROKE);
        float left = x + translateX + 0.5f;
        float top = y + translateY + 0.5f;
        canvas.drawRect(left, top, left + width, top + height, paint);
    }

    /** Draws a one-pixel line including both end points (Bresenham, pixel by pixel). */
    public void drawLine(int x1, int y1, int x2, int y2) {
        paint.setStyle(Paint.Style.FILL);
        int dx = Math.abs(x2 - x1);
        int dy = -Math.abs(y2 - y1);
        int stepX = x1 < x2 ? 1 : -1;
        int stepY = y1 < y2 ? 1 : -1;
        int error = dx + dy;
        int x = x1 + translateX;
        int y = y1 + translateY;
        int endX = x2 + translateX;
        int endY = y2 + translateY;
        while (true) {
            canvas.drawRect(x, y, x + 1, y + 1, paint);
            if (x == endX && y == endY) {
                return;
            }
            int error2 = 2 * error;
            if (error2 >= dy) {
                error += dy;
                x += stepX;
            }
            if (error2 <= dx) {
                error += dx;
                y += stepY;
            }
        }
    }

    /** Outlines an arc of the ellipse in the box; angles in degrees counter-clockwise from 3 o'clock. */
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        paint.setStyle(Paint.Style.STROKE);
        float left = x + translateX + 0.5f;
        float top = y + translateY + 0.5f;
        oval.set(left, top, left + width, top + height);
        canvas.drawArc(oval, -startAngle, -arcAngle, false, paint);
    }

    /** Fills a pie slice of the ellipse in the box; angles as in drawArc. */
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        paint.setStyle(Paint.Style.FILL);
        int left = x + translateX;
        int top = y + translateY;
        oval.set(left, top, left + width, top + height);
        canvas.drawArc(oval, -startAngle, -arcAngle, true, paint);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        paint.setStyle(Paint.Style.FILL);
        path.rewind();
        path.moveTo(x1 + translateX, y1 + translateY);
        path.lineTo(x2 + translateX, y2 + translateY);
        path.lineTo(x3 + translateX, y3 + translateY);
        path.close();
        canvas.drawPath(path, paint);
    }

    /** Draws the whole image placed by the anchor. */
    public void drawImage(Image image, int x, int y, int anchor) {
        Bitmap bitmap = image.getBitmap();
        canvas.drawBitmap(bitmap,
                anchorX(x, bitmap.getWidth(), anchor) + translateX,
                anchorY(y, bitmap.getHeight(), anchor) + translateY, paint);
    }

    /**
     * Draws a region of the image with one of the Sprite transforms; the destination box, placed by
     * the anchor, is height by width for the 90 and 270 degree transforms.
     */
    public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform,
            int xDest, int yDest, int anchor) {
        boolean swap = transform >= Sprite.TRANS_MIRROR_ROT270;
        int boxWidth = swap ? height : width;
        int boxHeight = swap ? width : height;
        // Maps the region's own coordinates (0..width, 0..height) onto the destination box:
        // x' = a * u + b * v + c, y' = d * u + e * v + f.
        float a = 0, b = 0, c = 0, d = 0, e = 0, f = 0;
        switch (transform) {
            case Sprite.TRANS_MIRROR_ROT180:
                a = 1; e = -1; f = height;
                break;
            case Sprite.TRANS_MIRROR:
                a = -1; c = width; e = 1;
                break;
            case Sprite.TRANS_ROT180:
                a = -1; c = width; e = -1; f = height;
                break;
            case Sprite.TRANS_MIRROR_ROT270:
                b = 1; d = 1;
                break;
            case Sprite.TRANS_ROT90:
                b = -1; c = height; d = 1;
                break;
            case Sprite.TRANS_ROT270:
                b = 1; d = -1; f = width;
                break;
            case Sprite.TRANS_MIRROR_ROT90:
                b = -1; c = height; d = -1; f = width;
                break;
            default:
                a = 1; e = 1;
                break;
        }
        matrix.setValues(new float[] {a, b, c, d, e, f, 0, 0, 1});
        matrix.postTranslate(anchorX(xDest, boxWidth, anchor) + translateX,
                anchorY(yDest, boxHeight, anchor) + translateY);
        srcRect.set(xSrc, ySrc, xSrc + width, ySrc + height);
        regionRect.set(0, 0, width, height);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(src.getBitmap(), srcRect, regionRect, paint);
        canvas.restore();
    }

    /** Draws 0xAARRGGBB pixels, blending them by their alpha when processAlpha, else opaque. */
    public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
            int height, boolean processAlpha) {
        canvas.drawBitmap(Image.toBitmap(rgbData, offset, scanlength, width, height, processAlpha),
                x + translateX, y + translateY, paint);
    }

    /** Draws the string in the default typeface, its box placed by the anchor. */
    public void drawString(String str, int x, int y, int anchor) {
        paint.setStyle(Paint.Style.FILL);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int left = anchorX(x, (int) paint.measureText(str), anchor) + translateX;
        int baseline = (anchor & BASELINE) != 0 ? y
                : anchorY(y, metrics.descent - metrics.ascent, anchor) - metrics.ascent;
        canvas.drawText(str, left, baseline + translateY, paint);
    }

    /** Replaces the clip with the rectangle, given in translated coordinates. */
    public void setClip(int x, int y, int width, int height) {
        clipX = x + translateX;
        clipY = y + translateY;
        clipWidth = width;
        clipHeight = height;
        canvas.restore();
        canvas.save();
        canvas.clipRect(clipX, clipY, clipX + width, clipY + height);
    }

    public int getClipX() {
        return clipX - translateX;
    }

    public int getClipY() {
        return clipY - translateY;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    /** Moves the origin by x, y (adding to earlier translations). */
    public void translate(int x, int y) {
        translateX += x;
        translateY += y;
    }

    private static int anchorX(int x, int width, int anchor) {
        if ((anchor & HCENTER) != 0) {
            return x - width / 2;
        }
        if ((anchor & RIGHT) != 0) {
            return x - width;
        }
        return x;
    }

    private static int anchorY(int y, int height, int anchor) {
        if ((anchor & VCENTER) != 0) {
            return y - height / 2;
        }
        if ((anchor & BOTTOM) != 0) {
            return y - height;
        }
        return y;
    }
}
