package mengine.font;

import java.util.Vector;

/**
 * String helpers for the font and text files.
 */
public class TextUtil {
  /**
   * Splits at every separator: "a\n\nb" gives "a", "", "b".
   */
  public static String[] split(String value, char separator) {
    Vector<String> parts = new Vector<String>();
    int start = 0;
    int pos;
    while ((pos = value.indexOf(separator, start)) >= 0) {
      parts.addElement(value.substring(start, pos));
      start = pos + 1;
    }
    parts.addElement(value.substring(start));
    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }
}
