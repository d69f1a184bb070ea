package javax.microedition.rms;

/**
 * Thrown when a record store operation fails; the base of the other record store exceptions.
 */
public class RecordStoreException extends Exception {

	public RecordStoreException(String message) {
		super(message);
	}

}
