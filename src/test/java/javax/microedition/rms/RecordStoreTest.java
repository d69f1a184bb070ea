/*
 * Checks the record store's id numbering, copying of record data, persistence across closing and
 * reopening, and the exceptions for bad ids, closed stores and unknown names. Each test sets the
 * wrapper's context before opening a store by name.
 */
package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ar.norvavia.td.WrapperTestRunner;
import com.solsatra.android.wrapper.Utils;

@RunWith(WrapperTestRunner.class)
public class RecordStoreTest {

    @Before
    public void context() {
        // The application context is set before any store is opened in the test.
        Utils.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void idsStartAtOneInOrderAndSurviveClosing() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("ids", true);
        // Offset 1 and length 2 store only the middle bytes of {9,1,2,9}, which read back as
        // {1,2}. Ids run 1, 2, 3 in the order of adding.
        assertEquals(1, rs.addRecord(new byte[] {9, 1, 2, 9}, 1, 2));
        assertEquals(2, rs.addRecord(new byte[] {3}, 0, 1));
        // A zero-length record still takes an id and counts in getNumRecords, but getRecord
        // returns null for it.
        assertEquals(3, rs.addRecord(new byte[0], 0, 0));
        // setRecord replaces the data of record 2 and keeps its id.
        rs.setRecord(2, new byte[] {4, 5}, 0, 2);
        rs.closeRecordStore();
        RecordStore again = RecordStore.openRecordStore("ids", false);
        assertEquals(3, again.getNumRecords());
        assertArrayEquals(new byte[] {1, 2}, again.getRecord(1));
        assertArrayEquals(new byte[] {4, 5}, again.getRecord(2));
        assertNull(again.getRecord(3));
        // The next id after reopening is 4, so numbering carries on from before the close.
        assertEquals(4, again.addRecord(new byte[] {6}, 0, 1));
    }

    @Test
    public void recordsAreCopiesBothWays() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("copies", true);
        byte[] data = {1};
        rs.addRecord(data, 0, 1);
        // The array is changed after adding, and the array returned by getRecord is changed too,
        // yet the stored byte stays 1.
        data[0] = 2;
        rs.getRecord(1)[0] = 3;
        assertArrayEquals(new byte[] {1}, rs.getRecord(1));
    }

    @Test
    public void unknownIdsClosedStoresAndMissingStoresThrow() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("errors", true);
        rs.addRecord(new byte[] {1}, 0, 1);
        // Id 0 is below the first id and 2 is past the only record, so both are invalid.
        for (int id : new int[] {0, 2}) {
            try {
                rs.getRecord(id);
                fail("record " + id + " was never added");
            } catch (InvalidRecordIDException expected) {
            }
        }
        try {
            rs.setRecord(2, new byte[] {1}, 0, 1);
            fail("record 2 was never added");
        } catch (InvalidRecordIDException expected) {
        }
        // Once closed, both reads and writes throw RecordStoreNotOpenException.
        rs.closeRecordStore();
        try {
            rs.getRecord(1);
            fail("closed");
        } catch (RecordStoreNotOpenException expected) {
        }
        try {
            rs.addRecord(new byte[] {1}, 0, 1);
            fail("closed");
        } catch (RecordStoreNotOpenException expected) {
        }
        try {
            // With the create flag false, an unknown name throws RecordStoreNotFoundException.
            RecordStore.openRecordStore("never made", false);
            fail("no such store");
        } catch (RecordStoreNotFoundException expected) {
        }
    }
}
