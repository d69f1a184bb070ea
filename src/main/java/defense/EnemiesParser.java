/*
 * Reads a binary enemy-definition stream into the static per-type tables on Enemy. Each call
 * replaces every table with a fresh 40-slot array. It then scans the stream byte by byte, and only
 * the tag 40 starts a record, whose fields are read in a fixed order. That order must match the
 * data exactly, because no field carries its own label.
 */
package defense;

import java.io.InputStream;

import mengine.AbstractParser;
import mengine.Util;

public class EnemiesParser extends AbstractParser {

    public void parse(InputStream is) {
        int cantEnemies = 0;
        // ids is filled in the order records are found, while every other table is indexed by the
        // enemy's own id. For example, if the third record has id 7, it sets ids[2] = 7 and
        // speeds[7].
        Enemy.ids = new int[40];
        Enemy.speeds = new int[40];
        Enemy.energies = new int[40];
        Enemy.golds = new int[40];
        Enemy.scores = new int[40];
        Enemy.widths = new int[40];
        Enemy.heights = new int[40];
        Enemy.images = new int[40];
        Enemy.animsRight = new int[40][];
        Enemy.animsDown = new int[40][];
        Enemy.animsUp = new int[40][];
        Enemy.attacks = new int[40];
        Enemy.attackIntervals = new int[40];
        Enemy.soundsStart = new int[40];
        Enemy.pathMethod = new int[40];
        Enemy.hasFrictions = new int[40];
        try {
            // Any byte other than the record tag is consumed and ignored, so the scan
            // resynchronises on the next tag.
            while (is.available() > 0) {
                byte id = Util.readByte(is);
                switch (id) {
                    // enemy record start
                    case 40:
                        System.out.println("Found Enemy");
                        int num, enemy_id;
                        byte[] name;
                        num = Util.readByte(is);
                        System.out.println("Enemy id: " + num);

                        enemy_id = num;

                        Enemy.ids[cantEnemies++] = enemy_id;

                        // The name is a short length followed by that many bytes; it is only
                        // printed, not stored.
                        num = Util.readShort(is);
                        name = Util.readnBytes(is, num);
                       
                        System.out.println("Enemy name: " + new String(name));

                        // The speed, energy, gold, score, width and height that follow are each
                        // read as a short.
                        num = Util.readShort(is);
                        System.out.println("enemy speed: " + num);

                        Enemy.speeds[enemy_id] = num;
                        num = Util.readShort(is);
                        System.out.println("enemy energy: " + num);
                        Enemy.energies[enemy_id] = num;
                        num = Util.readShort(is);
                        System.out.println("enemy gold: " + num);
                        Enemy.golds[enemy_id] = num;
                        num = Util.readShort(is);
                        System.out.println("enemy score: " + num);
                        Enemy.scores[enemy_id] = num;
                        num = Util.readShort(is);
                        System.out.println("enemy width: " + num);
                        Enemy.widths[enemy_id] = num;
                        num = Util.readShort(is);
                        System.out.println("enemy height: " + num);
                        Enemy.heights[enemy_id] = num;
                        // The image reference is a full int, unlike the short fields around it.
                        num = Util.readInt(is);
                        System.out.println("Enemy image: " + num);
                        Enemy.images[enemy_id] = num;

                        // Each of the three animations is a byte count followed by that many
                        // bytes, converted with toIntArray. They are read in the order right, down
                        // and up.
                        num = Util.readByte(is);
                        byte[] data = Util.readnBytes(is, num);
                        int[] ints = toIntArray(data);
                        Enemy.animsRight[enemy_id] = ints;
                        num = Util.readByte(is);
                        data = Util.readnBytes(is, num);
                        ints = toIntArray(data);
                        Enemy.animsDown[enemy_id] = ints;
                        num = Util.readByte(is);
                        data = Util.readnBytes(is, num);
                        ints = toIntArray(data);
                        Enemy.animsUp[enemy_id] = ints;

                        // The attack value and the attack interval are both shorts.
                        num = Util.readShort(is);
                        System.out.println("enemy attack: " + num);
                        Enemy.attacks[enemy_id] = num;

                        num = Util.readShort(is);
                        System.out.println("enemy attack interval: " + num);
                        Enemy.attackIntervals[enemy_id] = num;


                        // The start sound is an int, followed by two single bytes for the path
                        // method and the friction flag.
                        num = Util.readInt(is);
                        System.out.println("enemy sound start: " + num);

                        Enemy.soundsStart[enemy_id] = num;
                        
                         num = Util.readByte(is);
                        System.out.println("enemy path method: " + num);
                        Enemy.pathMethod[enemy_id]=num;

                        num = Util.readByte(is);
                        System.out.println("enemy has friction: " + num);
                        Enemy.hasFrictions[enemy_id] = num;

                        break;

                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            // Any read error ends the whole parse, and the records stored before it stay in the
            // new tables.
            ex.printStackTrace();
        }

    }
}
