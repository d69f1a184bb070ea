/*
 * Reads villager records from a tagged binary stream into the static tables of EndGate, indexed by
 * each record's own id.
 */
package defense;

import java.io.InputStream;

import mengine.Util;

public class VillagersParser {
    public void parse(InputStream is) {
        // Tables are replaced on each call and sized for 20 entries, so ids must lie in 0 to 19;
        // ids lists them in reading order.
        EndGate.ids = new int[20];
        EndGate.images = new int[20];
        EndGate.energies = new int[20];
        EndGate.animations = new int[20][];
        EndGate.widths = new int[20];
        EndGate.heights = new int[20];
        EndGate.soundsAttack = new int[20];
        try {
            byte flag;
            int cantVillagers = 0;
            while (is.available() > 0) {
                flag = Util.readByte(is);
                // Only flag 60 starts a record; any other byte is passed over and the next byte is
                // read as a flag.
                switch (flag) {
                    // Record layout: id byte, life short, image int, a byte count and that many
                    // animation bytes, width and height shorts, then an attack sound int.
                    case 60:
                        System.out.println("Found Villager");
                        int temp = Util.readByte(is);
                        System.out.println("Villager id: " + temp);
                        int id = temp;
                        EndGate.ids[cantVillagers++] = id;
                        temp = Util.readShort(is);
                        System.out.println("Villager life: " + temp);
                        EndGate.energies[id] = temp;
                        temp = Util.readInt(is);
                        EndGate.images[id] = temp;
                        System.out.println("Villager image: " + temp);
                        temp = Util.readByte(is);
                        EndGate.animations[id] = new int[temp];
                        for (int i = 0; i < temp; i++) {
                            EndGate.animations[id][i] = Util.readByte(is);
                        }
                        temp = Util.readShort(is);
                        System.out.println("Villager width: " + temp);
                        EndGate.widths[id] = temp;
                        temp = Util.readShort(is);
                        System.out.println("Villager height: " + temp);
                        EndGate.heights[id] = temp;
                        temp = Util.readInt(is);
                        System.out.println("Villager sound attack: " + temp);
                        EndGate.soundsAttack[id] = temp;
                        break;
                }
            }
        } catch (Exception e) {
            // A failing read or an id outside the tables is printed and stops parsing, leaving
            // earlier records stored.
            e.printStackTrace();
        }


    }
}
