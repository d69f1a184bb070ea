/*
 * Persists int and byte arrays in one MIDP record store under small integer ids. Record 1 holds a
 * 512-entry table mapping each id to its record id, 0 meaning not yet stored. Every save or load
 * opens the store, rereads this table, does its work and closes the store again, and ints are
 * packed as 4 big-endian bytes each.
 */
package mengine;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RMSManager
{
	public static final int RECORDID_VARS = 1;
	
	private static RecordStore rs;
	
	/**
	 * Maps each logical id to a record id, 0 meaning not stored; it is persisted as record 1, so
	 * ids must lie in 0..511.
	 */
	private static int[] idx = new int[512];

	public static void save(int id, int[] array)
	{
		byte[] bArray = toByteArray(array);
		
		save(id, bArray);
		// Logging runs even when the save failed, because save(int, byte[]) catches its own
		// errors.
		System.out.print("saved intArray: ");
		for (int i = 0; i < array.length; i++)
		{
			System.out.print(array[i]+",");
		}
		System.out.println("");
	}
	
	private static byte[] toByteArray(int[] array)
	{
		byte[] bArray = new byte[array.length*4];
		int pos = 0;
		for (int i = 0; i < array.length; i++)
		{
			// Big-endian packing: 258 becomes the bytes 0, 0, 1, 2.
			bArray[pos++] = (byte)(array[i]>>24 & 0xff);
			bArray[pos++] = (byte)(array[i]>>16 & 0xff);
			bArray[pos++] = (byte)(array[i]>>8 & 0xff);
			bArray[pos++] = (byte)(array[i]>>0 & 0xff);
		}
		return bArray;
	}

	public static int[] loadIntArray(int id)
	{
		byte[] array = load(id);
		int[] intArray;
		if (array == null)
			intArray = null;
		else
		{
			intArray = toIntArray(array);
			System.out.print("loaded intArray: ");
			for (int i = 0; i < intArray.length; i++)
			{
				System.out.print(intArray[i]+",");
			}
			System.out.println("");
		}
		
		return intArray;
	}
	
	private static int[] toIntArray(byte[] array)
	{
		// Trailing bytes beyond a multiple of 4 are dropped.
		int[] intArray = new int[array.length/4];
		int pos = 0;
		for (int i = 0; i < intArray.length; i++)
		{
			// Masking with 0xff stops negative bytes from sign-extending into the higher bits.
			intArray[i]  = ((array[pos++] & 0xff) << 24);
			intArray[i] |= ((array[pos++] & 0xff) << 16);
			intArray[i] |= ((array[pos++] & 0xff) << 8);
			intArray[i] |= ((array[pos++] & 0xff) << 0);
		}
		return intArray;
	}
	
	public static void save(int id, byte[] array)
	{
		try
		{
			openRs();
			
			// The first save of an id adds a record and persists the new mapping; later saves
			// overwrite that record in place.
			if(idx[id] == 0)//new
			{
				System.out.println("RMS :: id "+id+" not found, INSERT");
				idx[id] = rs.addRecord(array, 0, array.length);
				saveIdx();
			}else
			{
				System.out.println("RMS :: id "+id+" found, SET");
				rs.setRecord(idx[id], array, 0, array.length);
			}
			
		} catch (Exception e)
		{
			// Any failure, including an id outside 0..511, is printed and not rethrown.
			e.printStackTrace();
		}

		finally
		{
			closeRs();
		}
	}

	private static void saveIdx() throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreFullException, RecordStoreException
	{
		byte[] bArray = toByteArray(idx);
		// In a fresh store addRecord yields record id 1, which readIdx and the setRecord(1, ...)
		// branch rely on.
		if (rs.getNumRecords() == 0)
		{
			rs.addRecord(bArray, 0, bArray.length);
		}
		else
		{
			rs.setRecord(1, bArray, 0, bArray.length);
		}
	}

	public static byte[] load(int id)
	{
		byte data[] = null;
		
		try
		{
			openRs();
			
			// Unknown ids and failures both leave data null.
			if(idx[id] == 0)//new
			{
				System.out.println("RMS :: id "+id+" not found, SELECT null");
			}else
			{
				System.out.println("RMS :: id "+id+" found, SELECT");
				data = rs.getRecord(idx[id]);
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		finally
		{
			closeRs();
		}
		
		return data;
	}

	private static void closeRs()
	{
		if(rs != null)
		{
			try
			{
				rs.closeRecordStore();
			} catch (RecordStoreNotOpenException e)
			{
				e.printStackTrace();
			} catch (RecordStoreException e)
			{
				e.printStackTrace();
			}
			// un store cerrado no se puede reutilizar; se reabre en openRs
			rs = null;
		}
	}

	private static RecordStore openRs() throws RecordStoreException,
			RecordStoreFullException, RecordStoreNotFoundException
	{
		if (rs == null)
		{
			// The true flag creates the store when it is missing.
			rs = RecordStore.openRecordStore("sbDefense", true);
		}
		// The table is reread on every open, so idx follows what is stored.
		readIdx();
		return rs;
	}

	private static void readIdx() throws RecordStoreNotOpenException,
			RecordStoreFullException, RecordStoreException
	{
		// An empty store gets the in-memory table written as its first record.
		if(rs.getNumRecords() == 0)
		{
			saveIdx();
		}else
		{
			idx = toIntArray(rs.getRecord(1));
		}
	}
}
