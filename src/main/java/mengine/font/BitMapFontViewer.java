package mengine.font;

import javax.microedition.lcdui.Image;

/**
 * A font's glyph strip in one colour, with each character's width and place in the strip.
 */
public class BitMapFontViewer {
  public final Image image;
  public final int fontHeight;
  private final BitMapFont font;

  BitMapFontViewer(BitMapFont font, Image image) {
    this.font = font;
    this.image = image;
    this.fontHeight = font.height;
  }

  private int index(byte c) {
    return (c & 0xff) - font.firstChar;
  }

  /**
   * 0 for a character the font lacks.
   */
  public int getWidth(byte c) {
    int i = index(c);
    return i >= 0 && i < font.widths.length ? font.widths[i] : 0;
  }

  /**
   * A character the font lacks lies past the end of the strip, where ImageFont skips it.
   */
  public int getXPos(byte c) {
    int i = index(c);
    return i >= 0 && i < font.widths.length ? font.xPositions[i] : image.getWidth() + 1;
  }
}
