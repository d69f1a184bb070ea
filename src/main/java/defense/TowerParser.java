/*
 * Rebuilds the static tower tables in Tower from a tagged binary stream. Each record starts with a
 * flag byte: 0x14 begins a tower and fills its level-0 values, and 0x15 adds the next upgrade
 * level to the tower read most recently, so upgrades must follow their tower. Tower ids index the
 * tables directly, so they must lie in 0 to 3, and levels go up to 19. Reading stops when the
 * stream reports no bytes available or a read throws, and the tables keep whatever was stored
 * until then.
 */
package defense;

import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import mengine.Util;

public class TowerParser {
    /**
     * Allocates fresh tables on every call, discarding values from any earlier parse, then reads
     * records until the stream reports nothing left.
     */
    public void parse(InputStream is) {
        // The first dimension is the tower id, room for 4 towers; towerIds itself lists ids in the
        // order read rather than by id.
        Tower.towerIds = new int[4];
        Tower.types = new int[4];
        Tower.elementPowerReady = new boolean[4];
        Tower.enemiesToElements = new int[4];
        // Per-level tables are [tower id][upgrade level], with room for levels 0 to 19.
        Tower.costs = new int[4][20];
        Tower.damages = new int[4][20];
        Tower.ranges = new int[4][20];
        Tower.minRanges = new int[4][20];
        Tower.framesToBuild = new int[4][20];
        Tower.shotSpeed = new int[4][20];
        Tower.shotNumber = new int[4][20];
        Tower.shotDelay = new int[4][20];
        Tower.enemiesKilledToUpgrade = new int[4][20];
        Tower.retarder = new int[4][20];
        Tower.retarderDuration = new int[4][20];
        Tower.images = new int[4][20];
        Tower.widths = new int[4][20];
        Tower.heights = new int[4][20];
        // Frame lists are allocated per record with the length read from the stream, so these
        // start out as nulls.
        Tower.animsShotRight = new int[4][20][];
        Tower.animsShotLeft = new int[4][20][];
        Tower.anims = new int[4][20][];
        // Holds the highest upgrade level read for each tower; a tower with no 0x15 record keeps
        // the default 0.
        Tower.maxUpgradeLevel = new int[4];
        Tower.elementCurrentValue = new int[4];
        Tower.upgradeLevelMax = new int[4];
        // The element sprite, coordinate and image tables are only allocated here; this parser
        // fills none of them.
        Tower.spElement = new Sprite[4][15];
        Tower.spElementCoordsObjective = new int[4][15][2];
        Tower.imgElement = new Image[4];

        try {
            byte flag;
            // Count of 0x14 records, used as the next free slot in Tower.towerIds; a fifth tower
            // record goes past the table and the exception ends parsing.
            int cantTowers = 0;
            // Level being filled: reset to 0 by 0x14, advanced by 0x15.
            int currentUpgradeLevel = 0;
            // Tower that 0x15 records apply to; it starts at 0, so an upgrade read before any
            // tower record is stored under id 0.
            int currentTowerId = 0;
            // Relies on available() reporting the bytes left in the stream.
            while (is.available() > 0) {
                flag = Util.readByte(is);
                // Flags other than 0x14 and 0x15 match no case, so the loop simply reads the next
                // byte as a flag.
                switch (flag) {
                    case 0x14:
                        // Reset before the block so base values land in level 0 even when the
                        // previous tower had upgrades.
                        currentUpgradeLevel = 0;
                        {
                            System.out.println("Found Tower");
                            int temp = Util.readByte(is);
                            System.out.println("tower id: " + temp);
                            int id = temp;
                            currentTowerId = id;
                            // The id read from the stream, not the record count, indexes the
                            // tables below, so a repeated id overwrites the earlier tower's values
                            // while still taking a new towerIds slot.
                            Tower.towerIds[cantTowers++] = id;
                            temp = Util.readByte(is);
                            System.out.println("tower type: " + temp);
                            Tower.types[id] = temp;

                            // The name is a short length followed by that many bytes; it is only
                            // printed, not stored.
                            int size = Util.readShort(is);
                            byte name[] = Util.readnBytes(is, size);
                            System.out.println("Tower name: " + new String(name));
                            temp = Util.readShort(is);
                            System.out.println("tower enemies to elements: " + temp);
                            Tower.enemiesToElements[id] = temp;
                            // From here the fields are shorts in this order: range, minimum range,
                            // damage, cost, shot delay, shot speed; shot number is one byte, then
                            // frames to build, kills to upgrade, retarder and its duration are
                            // shorts.
                            temp = Util.readShort(is);
                            System.out.println("tower range: " + temp);
                            Tower.ranges[id][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower minimum range: " + temp);
                            Tower.minRanges[id][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower damage: " + temp);
                            Tower.damages[id][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower gold: " + temp + " " + currentUpgradeLevel);
                            Tower.costs[id][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower delay: " + temp);
                            Tower.shotDelay[id][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower shot speed: " + temp);
                            Tower.shotSpeed[id][currentUpgradeLevel] = temp;
                            temp = Util.readByte(is);
                            System.out.println("tower shot number: " + temp);
                            Tower.shotNumber[id][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower frames to build: " + temp);
                            Tower.framesToBuild[id][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower upgrade enemies killed: " + temp);
                            Tower.enemiesKilledToUpgrade[id][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower retarder: " + temp);
                            Tower.retarder[id][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower retarder duration: " + temp);
                            Tower.retarderDuration[id][currentUpgradeLevel] = temp;

                            // The image is a full int, followed by width and height as shorts.
                            temp = Util.readInt(is);
                            System.out.println("tower image: " + temp);
                            Tower.images[id][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower width: " + temp);
                            Tower.widths[id][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower height: " + temp);
                            Tower.heights[id][currentUpgradeLevel] = temp;
                            // Each of the three frame lists is a byte count followed by that many
                            // single-byte frame values.
                            temp = Util.readByte(is);
                            System.out.print("tower anims shot right: ");
                            Tower.animsShotRight[id][currentUpgradeLevel] = new int[temp];
                            for (int i = 0; i < temp; i++) {
                                Tower.animsShotRight[id][currentUpgradeLevel][i] = Util.readByte(is);
                                System.out.print(Tower.animsShotRight[id][currentUpgradeLevel][i] + ", ");
                            }
                            System.out.println("");
                            temp = Util.readByte(is);
                            System.out.print("tower anims shot left: ");
                            Tower.animsShotLeft[id][currentUpgradeLevel] = new int[temp];
                            for (int i = 0; i < temp; i++) {
                                Tower.animsShotLeft[id][currentUpgradeLevel][i] = Util.readByte(is);
                                System.out.print(Tower.animsShotLeft[id][currentUpgradeLevel][i] + ", ");
                            }
                            System.out.println("");
                            temp = Util.readByte(is);
                            System.out.print("tower anims: ");
                            Tower.anims[id][currentUpgradeLevel] = new int[temp];
                            for (int i = 0; i < temp; i++) {
                                Tower.anims[id][currentUpgradeLevel][i] = Util.readByte(is);
                                System.out.print(Tower.anims[id][currentUpgradeLevel][i] + ", ");
                            }
                            System.out.println("");
                            break;
                        }
                    // Upgrade record: the same layout as a tower record from range onward, with no
                    // id, type, name or enemies-to-elements field.
                    case 0x15:
                        // Advanced before reading, so the first upgrade lands in level 1; a 20th
                        // upgrade of one tower indexes past the tables and the catch ends parsing.
                        currentUpgradeLevel++;
                        {
                            System.out.println("Found Tower Upgrade");
                            int temp = Util.readShort(is);
                            System.out.println("tower range: " + temp);
                            Tower.ranges[currentTowerId][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower minimum range: " + temp);
                            Tower.minRanges[currentTowerId][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower damage: " + temp);
                            Tower.damages[currentTowerId][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower gold: " + temp + " " + currentUpgradeLevel);
                            Tower.costs[currentTowerId][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower delay: " + temp);
                            Tower.shotDelay[currentTowerId][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower shot speed: " + temp);
                            Tower.shotSpeed[currentTowerId][currentUpgradeLevel] = temp;
                            temp = Util.readByte(is);
                            System.out.println("tower shot number: " + temp);
                            Tower.shotNumber[currentTowerId][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower frames to build: " + temp);
                            Tower.framesToBuild[currentTowerId][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower upgrade enemies killed: " + temp);
                            // Kill thresholds are cumulative: the stored value adds the previous
                            // level's total, so a base of 10 and an upgrade reading 15 store 25 at
                            // level 1.
                            Tower.enemiesKilledToUpgrade[currentTowerId][currentUpgradeLevel] = temp + Tower.enemiesKilledToUpgrade[currentTowerId][currentUpgradeLevel - 1];
                            temp = Util.readShort(is);
                            System.out.println("tower retarder: " + temp);
                            Tower.retarder[currentTowerId][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower retarder duration: " + temp);
                            Tower.retarderDuration[currentTowerId][currentUpgradeLevel] = temp;

                            temp = Util.readInt(is);
                            System.out.println("tower image: " + temp);
                            Tower.images[currentTowerId][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower width: " + temp);
                            Tower.widths[currentTowerId][currentUpgradeLevel] = temp;
                            temp = Util.readShort(is);
                            System.out.println("tower height: " + temp);
                            Tower.heights[currentTowerId][currentUpgradeLevel] = temp;
                            temp = Util.readByte(is);
                            System.out.print("tower anims shot right: ");
                            Tower.animsShotRight[currentTowerId][currentUpgradeLevel] = new int[temp];
                            for (int i = 0; i < temp; i++) {
                                Tower.animsShotRight[currentTowerId][currentUpgradeLevel][i] = Util.readByte(is);
                                System.out.print(Tower.animsShotRight[currentTowerId][currentUpgradeLevel][i] + ", ");
                            }
                            System.out.println("");
                            temp = Util.readByte(is);
                            System.out.print("tower anims shot left: ");
                            Tower.animsShotLeft[currentTowerId][currentUpgradeLevel] = new int[temp];
                            for (int i = 0; i < temp; i++) {
                                Tower.animsShotLeft[currentTowerId][currentUpgradeLevel][i] = Util.readByte(is);
                                System.out.print(Tower.animsShotLeft[currentTowerId][currentUpgradeLevel][i] + ", ");
                            }
                            System.out.println("");
                            temp = Util.readByte(is);
                            System.out.print("tower anims: ");
                            Tower.anims[currentTowerId][currentUpgradeLevel] = new int[temp];
                            for (int i = 0; i < temp; i++) {
                                Tower.anims[currentTowerId][currentUpgradeLevel][i] = Util.readByte(is);
                                System.out.print(Tower.anims[currentTowerId][currentUpgradeLevel][i] + ", ");
                            }
                            System.out.println("");
                            // Rewritten by each upgrade, so it ends equal to the number of upgrade
                            // records that followed this tower.
                            Tower.maxUpgradeLevel[currentTowerId] = currentUpgradeLevel;
                            break;
                        }
                }
            }
        } catch (Exception e) {
            // Any read failure or out-of-range index is printed and ends the parse with the tables
            // partly filled.
            e.printStackTrace();
        }
    }
}
