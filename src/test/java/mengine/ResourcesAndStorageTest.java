/*
 * Checks ResourceManager lookups of files by path and by resource number, along with its images
 * and texts. It also checks RMSManager, which keeps a table in record 1 that maps logical ids to
 * the record ids holding their data. Resource numbers are the ones GenerateData lists in
 * resources.txt.
 */
package mengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ar.norvavia.td.WrapperTestRunner;
import com.solsatra.android.wrapper.Utils;

/** ResourceManager's files, images and texts, and RMSManager's table of logical ids. */
@RunWith(WrapperTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcesAndStorageTest {

    @Before
    public void context() {
        // The application context is set before resources or record stores are used.
        Utils.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void resourceStreamsTellTheirWholeLength() throws IOException {
        for (String file : new String[] {"menus.bin", "level1.map", "texts.txt"}) {
            InputStream is = ResourceManager.getResource("/data/" + file);
            // available() must equal the file's full size.
            assertEquals(file, Files.size(Paths.get("src/main/assets/data", file)), is.available());
        }
        // Resource 23 is the level-2 attacks file in GenerateData's numbering.
        assertEquals(Files.size(Paths.get("src/main/assets/data/level2.att")),
                ResourceManager.getResource(23).available());
        // A missing path gives null rather than an exception.
        assertNull(ResourceManager.getResource("/data/none.bin"));
    }

    @Test
    public void imagesByPathAndByNumber() throws IOException {
        assertEquals(150, ResourceManager.getImage("/data/selection.png").getWidth());
        assertNull(ResourceManager.getImage("/data/none.png"));
        // Number 0 gives null, 37 is the 40-pixel-wide village image, and an unlisted number
        // throws IOException.
        assertNull(ResourceManager.getImage(0));
        assertEquals(40, ResourceManager.getImage(37).getWidth());
        try {
            ResourceManager.getImage(999);
            fail("999 is not listed");
        } catch (IOException expected) {
        }
    }

    @Test
    public void textsByIdWithLineBreaks() {
        // 2 is the texts file's resource number. The \n escapes written into texts.txt must come
        // back as line breaks, and an unknown id gives an empty string.
        ResourceManager.textsResource = 2;
        assertEquals("Not enough gold", ResourceManager.getText(108));
        assertEquals("", ResourceManager.getText(4242));
        assertEquals("Defend the villages\nfrom the invaders!", ResourceManager.getText(201));
    }

    @Test
    public void logicalIdsAreMappedByTheTableInRecordOne() throws Exception {
        // Before anything is saved, loading a logical id gives null.
        assertNull(RMSManager.loadIntArray(5));
        RMSManager.save(1, new int[] {7, -8});
        RMSManager.save(5, new int[] {0x01020304});
        // Saving id 1 again replaces its record. The store then holds 3 records: the table, id 1's
        // data and id 5's data.
        RMSManager.save(1, new int[] {6});
        RecordStore rs = RecordStore.openRecordStore("sbDefense", false);
        assertEquals(3, rs.getNumRecords());
        byte[] table = rs.getRecord(1);
        // The table is 2048 bytes, 512 four-byte entries. The entry for logical id n starts at
        // byte n*4, and its last byte holds the record id: 2 for id 1 and 3 for id 5.
        assertEquals(2048, table.length);
        assertEquals(2, table[1 * 4 + 3]);
        assertEquals(3, table[5 * 4 + 3]);
        // The int 0x01020304 is stored big-endian as bytes 1, 2, 3, 4.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, rs.getRecord(3));
        rs.closeRecordStore();
        assertArrayEquals(new int[] {6}, RMSManager.loadIntArray(1));
        assertArrayEquals(new int[] {0x01020304}, RMSManager.loadIntArray(5));
        assertNull(RMSManager.load(2));
    }
}
