/*
 * Reads an input stream to its end as bytes, can decode those bytes as text, and can split that
 * text into lines at newline characters. Line splitting uses string decoding, which uses the full
 * read.
 */
package mengine.font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
  public static final int DEFAULT_BUFFER = 8 * 1024;

  public static String[] getLines(InputStream in, String encoding, int bufferLength)
      throws IOException {
    String[] lines = TextUtil.split(getString(in, encoding, bufferLength), '\n');
    return lines;
  }

  public static String getString(InputStream in, String encoding, int bufferLength)
      throws IOException {
    byte[] buffer = readFully(in, bufferLength);

    // A null encoding decodes with the platform default charset.
    return encoding != null
        ? new String(buffer, 0, buffer.length, encoding)
        : new String(buffer, 0, buffer.length);
  }

  public static byte[] readFully(InputStream in) throws IOException {
    return readFully(in, DEFAULT_BUFFER);
  }

  public static byte[] readFully(InputStream in, int bufferLength) throws IOException {
    byte[] buffer = new byte[bufferLength];
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    for (;;) {
      // The loop ends only when read returns -1 (end of stream), and the stream is left open.
      int read = in.read(buffer, 0, bufferLength);
      if (read == -1) {
        break;
      }

      out.write(buffer, 0, read);
    }

    return out.toByteArray();
  }
}
