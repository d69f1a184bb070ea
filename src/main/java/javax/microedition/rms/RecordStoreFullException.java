package javax.microedition.rms;

/**
 * Thrown when the record store's data cannot be written.
 */
public class RecordStoreFullException extends RecordStoreException {

	public RecordStoreFullException(String message) {
		super(message);
	}

}
