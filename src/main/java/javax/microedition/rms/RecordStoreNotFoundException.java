package javax.microedition.rms;

/**
 * Thrown when a record store that does not exist is opened without creating it.
 */
public class RecordStoreNotFoundException extends RecordStoreException {

	public RecordStoreNotFoundException(String message) {
		super(message);
	}

}
