package javax.microedition.io;

import java.io.IOException;

/**
 * The J2ME Generic Connection Framework base type: a connection that can be closed.
 */
public interface Connection {

	void close() throws IOException;

}
