/*
 * Feeds each game data parser a real asset file with its last bytes cut off, then checks the
 * static tables it fills: towers, enemies, map objects, villagers, levels, one level map and one
 * gate's attacks. Each parser is called directly on the stream from cut, with no activity running.
 * The asserted numbers are values from the shipped files, so they change whenever those files do.
 */
package defense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ar.norvavia.td.WrapperTestRunner;
import com.solsatra.android.wrapper.Utils;

/**
 * The game's parsers on real data files cut short inside their last record: what was read
 * before the cut stays, and parsing stops without throwing.
 */
@RunWith(WrapperTestRunner.class)
public class DataParsersTest {

    @Before
    public void context() {
        // Sets the application on Utils before every test, since the parsers and
        // StartGate.loadAttacks run here without a started activity.
        Utils.setContext(RuntimeEnvironment.getApplication());
    }

    /** The data file without its last n bytes. */
    public static InputStream cut(String file, int n) throws IOException {
        // The path is relative to the working directory, so the tests must run from the module
        // root.
        byte[] all = Files.readAllBytes(Paths.get("src/main/assets/data", file));
        // Keeps bytes 0 to length - n: a 100-byte file with n = 3 yields a 97-byte stream.
        return new ByteArrayInputStream(all, 0, all.length - n);
    }

    @Test
    public void towersKeepEarlierRecordsAndStoreKillThresholdsCumulatively() throws Exception {
        new TowerParser().parse(cut("towers.bin", 3));
        assertArrayEquals(new int[] {0, 1, 2, 3}, Tower.towerIds);
        assertEquals(2, Tower.maxUpgradeLevel[2]);
        assertEquals(35, Tower.costs[2][0]);
        assertEquals(40, Tower.costs[2][2]);
        assertEquals(600, Tower.shotDelay[2][2]);
        // the last upgrade of tower 3 is cut: its fields up to the cut are kept, the record is not
        assertEquals(70, Tower.ranges[3][2]);
        assertEquals(1, Tower.maxUpgradeLevel[3]);
        // kills to upgrade: base 3, then +4, then +0
        assertEquals(3, Tower.enemiesKilledToUpgrade[0][0]);
        assertEquals(7, Tower.enemiesKilledToUpgrade[0][1]);
        // Level 2 equals level 1 (7) because the third increment is 0; a table holding per-level
        // increments would show 0 here instead.
        assertEquals(7, Tower.enemiesKilledToUpgrade[0][2]);
        // Tower 1 is checked only at level 1, where its threshold is its base plus its first
        // increment.
        assertEquals(5, Tower.enemiesKilledToUpgrade[1][1]);
    }

    @Test
    public void enemiesKeepTheFirstRecordWhole() throws Exception {
        new EnemiesParser().parse(cut("enemies.bin", 3));
        assertEquals(4, Enemy.speeds[0]);
        assertEquals(10, Enemy.golds[0]);
        assertEquals(61, Enemy.soundsStart[0]);
        assertEquals(1, Enemy.hasFrictions[0]);
        assertArrayEquals(new int[] {0, 1}, Enemy.animsUp[0]);
        // Enemy 1 is the record the cut falls in. Its zero fields match both a zero read from the
        // file and an array slot never written.
        assertEquals(2, Enemy.speeds[1]);
        assertEquals(10, Enemy.attackIntervals[1]);
        assertEquals(0, Enemy.soundsStart[1]);
        assertEquals(0, Enemy.pathMethod[1]);
    }

    @Test
    public void mapObjectsVillagersAndLevelsKeepWhatWasRead() throws Exception {
        new MapObjectsParser().parse(cut("objects.bin", 3));
        assertEquals(1, MapObject.blockEnemies[0]);
        assertEquals(44, MapObject.images[0]);
        assertEquals(1, MapObject.frictions[0]);
        assertEquals(1, MapObject.ids[1]);
        assertEquals(20, MapObject.widths[1]);
        assertEquals(0, MapObject.frictions[1]);

        // villagers.bin loses 9 bytes rather than 3. StartTest expects widths[0] to be 20 after a
        // full load, so the 0 here shows the cut falls inside this first record.
        new VillagersParser().parse(cut("villagers.bin", 9));
        assertEquals(100, EndGate.energies[0]);
        assertEquals(37, EndGate.images[0]);
        assertEquals(0, EndGate.widths[0]);

        new LevelsParser().parse(cut("levels.bin", 3));
        assertEquals(1, Level.numbers[0]);
        assertEquals(222, Level.names[0]);
        assertEquals(20, Level.mapsResource[0]);
        assertEquals(60, Level.musics[0]);
        assertEquals(2, Level.numbers[1]);
        assertEquals(23, Level.attacksResource[1]);
        assertEquals(0, Level.musics[1]);
    }

    @Test
    public void mapKeepsHeaderLayersTypesAndCellsBeforeTheCut() throws Exception {
        Level level = new Level();
        new MapParser().parse(cut("level1.map", 3), level);
        assertEquals(4, level.countTowerTypes);
        assertEquals(3, level.elementRange[3]);
        assertEquals(100, level.INITIAL_MONEY);
        // ENEMIES_OUT_GAME_OVER is read through the class, so this field is static: parsing into
        // one Level instance also sets it for all levels.
        assertEquals(5, Level.ENEMIES_OUT_GAME_OVER);
        MapLayer terrain = level.layers[0];
        assertEquals(3, terrain.types[2].friction);
        assertFalse(terrain.types[2].canBuild);
        assertTrue(terrain.types[1].canBuild);
        assertEquals(2, terrain.map[6][4]);
        assertEquals(3, terrain.map[11][11]);
        MapLayer objects = level.layers[1];
        assertEquals(12, objects.columns);
        assertEquals(1, objects.map[0][5]);
        assertEquals(10, objects.map[11][8]);
        assertNull(level.gateConnections);
    }

    @Test
    public void gateReadsOnlyItsOwnAttacksAndAnUnlistedResourceFails() {
        // 6,0 is level 2's second start gate, and 23 is level 2's attacks resource from
        // LevelsParser, so this loads that level's real attack data.
        StartGate gate = new StartGate(6, 0, 1, 2);
        // True means the resource was found. The gate keeps two attacks here, of two enemies each.
        assertTrue(gate.loadAttacks(23));
        assertEquals(2, gate.attacksData_EnemyType.length);
        assertArrayEquals(new byte[] {0, 0}, gate.attacksData_EnemyType[0]);
        assertArrayEquals(new int[] {1600, 1200}, gate.attacksData_Delays[0]);
        assertArrayEquals(new byte[] {1, 1}, gate.attacksData_EnemyType[1]);
        assertArrayEquals(new int[] {5, 5}, gate.attacksData_EnemyLives[1]);
        // 99 is not among the game's resources, so loadAttacks answers false rather than throwing.
        assertFalse(new StartGate(0, 3, 0, 1).loadAttacks(99));
    }
}
