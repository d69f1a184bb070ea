package mengine.font;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An interface containing methods to save and restore <code>Objects</code> in a custom format.
 */
public interface Externalizable extends Serializable {
  /**
   * Reads the class from a InputStream.
   * @param sis
   *          The stream where the object is read from.
   * @throws IOException
   */
  void read(DataInputStream sis) throws IOException;

  /**
   * Writes the class to a OutputStream.
   * @param sos
   *          The stream where the object is written to.
   * @throws IOException
   */
  void write(DataOutputStream sos) throws IOException;
}
