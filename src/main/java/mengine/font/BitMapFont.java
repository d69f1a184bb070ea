package mengine.font;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import mengine.ResourceManager;
import mengine.Util;

/**
 * A bitmap font file: byte first character, byte character count, byte glyph height, one width
 * byte per character, then the PNG strip of the glyphs side by side in character order, drawn
 * white on transparent. Each file is read once.
 */
public class BitMapFont {
  private static final Hashtable<String, BitMapFont> fonts = new Hashtable<String, BitMapFont>();

  final int firstChar;
  final int[] widths;
  final int[] xPositions;
  final int height;
  private final Image image;

  private BitMapFont(InputStream is) throws IOException {
    firstChar = Util.readByte(is) & 0xff;
    int count = Util.readByte(is) & 0xff;
    height = Util.readByte(is) & 0xff;
    widths = new int[count];
    xPositions = new int[count];
    int x = 0;
    for (int i = 0; i < count; i++) {
      widths[i] = Util.readByte(is) & 0xff;
      xPositions[i] = x;
      x += widths[i];
    }
    image = Image.createImage(is);
  }

  /**
   * The font of that file, or null when it cannot be read.
   */
  public static BitMapFont getInstance(String url) {
    BitMapFont font = fonts.get(url);
    if (font == null) {
      try {
        InputStream is = ResourceManager.getResource(url);
        if (is == null) {
          throw new IOException("No font " + url);
        }
        font = new BitMapFont(is);
        fonts.put(url, font);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return font;
  }

  public BitMapFontViewer getViewer() {
    return new BitMapFontViewer(this, image);
  }

  /**
   * A viewer whose strip has every glyph pixel in that colour, keeping its alpha.
   */
  public BitMapFontViewer getViewer(int color) {
    int w = image.getWidth();
    int h = image.getHeight();
    int[] rgb = new int[w * h];
    image.getRGB(rgb, 0, w, 0, 0, w, h);
    for (int i = 0; i < rgb.length; i++) {
      rgb[i] = (rgb[i] & 0xff000000) | (color & 0xffffff);
    }
    return new BitMapFontViewer(this, Image.createRGBImage(rgb, w, h, true));
  }
}
