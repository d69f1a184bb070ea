package javax.microedition.rms;

import com.solsatra.android.wrapper.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A J2ME record store kept in one file per store name in the app's private files directory. The
 * file holds the record count, then each record's length and bytes, and is rewritten on every
 * change. Record ids start at 1 and follow the order of adding; records are never deleted.
 */
public class RecordStore {

	private final File file;

	/**
	 * Record id n is at index n - 1.
	 */
	private final List<byte[]> records = new ArrayList<byte[]>();

	private boolean open = true;

	private RecordStore(File file) {
		this.file = file;
	}

	/**
	 * Each call returns a new instance holding the records read from the store's file.
	 */
	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary)
			throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
		File file = new File(Utils.getContext().getFilesDir(), "rms_" + recordStoreName);
		RecordStore rs = new RecordStore(file);
		if (file.exists()) {
			rs.read();
		} else if (createIfNecessary) {
			rs.write();
		} else {
			throw new RecordStoreNotFoundException(recordStoreName);
		}
		return rs;
	}

	public int addRecord(byte[] data, int offset, int numBytes)
			throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException {
		checkOpen();
		records.add(copy(data, offset, numBytes));
		write();
		return records.size();
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes)
			throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException,
			RecordStoreFullException {
		checkOpen();
		checkId(recordId);
		records.set(recordId - 1, copy(newData, offset, numBytes));
		write();
	}

	/**
	 * Returns a copy of the record's data, or null when the record holds no bytes.
	 */
	public byte[] getRecord(int recordId)
			throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		checkOpen();
		checkId(recordId);
		byte[] data = records.get(recordId - 1);
		return data.length == 0 ? null : data.clone();
	}

	public int getNumRecords() throws RecordStoreNotOpenException {
		checkOpen();
		return records.size();
	}

	public void closeRecordStore() throws RecordStoreNotOpenException, RecordStoreException {
		checkOpen();
		open = false;
	}

	private void checkOpen() throws RecordStoreNotOpenException {
		if (!open) {
			throw new RecordStoreNotOpenException(file.getName());
		}
	}

	private void checkId(int recordId) throws InvalidRecordIDException {
		if (recordId < 1 || recordId > records.size()) {
			throw new InvalidRecordIDException(String.valueOf(recordId));
		}
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] record = new byte[numBytes];
		System.arraycopy(data, offset, record, 0, numBytes);
		return record;
	}

	private void read() throws RecordStoreException {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			try {
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					records.add(data);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	private void write() throws RecordStoreException {
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			try {
				out.writeInt(records.size());
				for (byte[] data : records) {
					out.writeInt(data.length);
					out.write(data);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

}
