/*
 * Reads the levels resource, a byte stream of tagged records, into Level's static per-level
 * arrays. Each record tagged 50 fills the next slot of every array: a byte for the number, then
 * ints for the name, map, attacks, splash and music resources. Bytes with any other tag are
 * skipped one at a time. An exception is printed and ends the parse, keeping the slots already
 * filled.
 */
package defense;

import java.io.InputStream;

import mengine.Constants;
import mengine.Util;

public class LevelsParser {
	public void parse(InputStream is) {
         	int id;		
            // Each call replaces the arrays, so data from an earlier parse is dropped. A record
            // past MAX_LEVELS throws and ends parsing through the catch.
            Level.numbers = new int[Constants.MAX_LEVELS];   
            Level.names = new int[Constants.MAX_LEVELS];   
            Level.mapsResource = new int[Constants.MAX_LEVELS];   
			Level.attacksResource = new int[Constants.MAX_LEVELS];   
			Level.splashes = new int[Constants.MAX_LEVELS];   
			Level.musics = new int[Constants.MAX_LEVELS];   
			int cantLevels = 0;

			try {
				while (is.available() > 0) {
					id = Util.readByte(is);
					switch (id) {
						default:
							break;
						case 50: // level entry
							System.out.println("Found Level");
							
							int num;
						
							num = Util.readByte(is);
							System.out.println("Level Number: " +num);
							Level.numbers[cantLevels] = num;
							
							num = Util.readInt(is);
							Level.names[cantLevels] = num;
							System.out.println("Level name: " +num);
							
							num = Util.readInt(is);
							System.out.println("Level map resource: " +num+" hex:"+Integer.toHexString(num));
							Level.mapsResource[cantLevels] = num;
							
							num = Util.readInt(is);
							System.out.println("Level attacks resource: " +num+" hex:"+Integer.toHexString(num));
							Level.attacksResource[cantLevels] = num;
							
							num = Util.readInt(is);
							System.out.println("Level splash resource: " +num+" hex:"+Integer.toHexString(num));
							Level.splashes[cantLevels] = num;
							
							num = Util.readInt(is);
							System.out.println("Music splash resource: " +num+" hex:"+Integer.toHexString(num));
							Level.musics[cantLevels] = num;
							
							cantLevels++;
							
							if (is.available() <= 0) return;
							
							break;
					}//end switch
				}//end while
			} catch (Exception e) {		
				e.printStackTrace();
			}
		
	}//end parse

}
