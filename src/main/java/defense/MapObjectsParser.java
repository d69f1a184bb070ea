/*
 * Reads the map objects resource, tagged records with tag 80, into MapObject's static tables. Each
 * record has a byte id, a byte block flag, an int image, and shorts for width, height and
 * friction. Every table except ids is indexed by the object id from the record; ids lists the ids
 * in record order. An id of 20 or more overflows the 20-slot tables, and the exception is printed
 * and ends the parse.
 */
package defense;

import java.io.InputStream;

import mengine.Util;

public class MapObjectsParser {
	public void parse(InputStream is) {
			int id;
			
			// The tables are recreated on each call, dropping earlier entries.
			MapObject.ids = new int[20];
			MapObject.blockEnemies = new int[20];
			MapObject.images = new int[20];
			MapObject.widths = new int[20];
			MapObject.heights = new int[20];
			MapObject.frictions = new int[20];
			int cantObjects = 0;

			try {
				while (is.available() > 0) {
					id = Util.readByte(is);
					switch (id) {
						default:
							break;
						case 80: // object entry
							System.out.println("Found Object");
							
							int num;
						
							num = Util.readByte(is);
							System.out.println("Object id: " +num);
							int object_id = num;
							MapObject.ids[cantObjects++] = object_id;
							
							num = Util.readByte(is);
							System.out.println("Object block enemies: " +num);
							MapObject.blockEnemies[object_id] = num;
							
							num = Util.readInt(is);
							MapObject.images[object_id] = num;
							System.out.println("Object image: " +num);
							
							num = Util.readShort(is);
							System.out.println("Object width: " +num);
							MapObject.widths[object_id] = num;
							
							num = Util.readShort(is);
							System.out.println("Object height: " +num);
							MapObject.heights[object_id] = num;
							
							num = Util.readShort(is);
							System.out.println("Object friction: " +num);
							MapObject.frictions[object_id] = num;
							
							if (is.available() <= 0) return;
							break;
					}//end switch
				}//end while
			} catch (Exception e) {		
				e.printStackTrace();
			}
		
	}//end parse

}
