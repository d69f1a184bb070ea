/*
 * Reads a level map resource into a Level: a header, then tagged records until the stream is
 * empty. The header holds a byte count of tower types; for each type it holds a byte id and shorts
 * for objective value, enemy energy and range. Two shorts follow for initial money and the
 * enemies-out limit. Tag 1 starts a layer, tag 2 adds a MapType to it, tag 3 reads its cells, and
 * tag 4 reads gate connections. Tags 2 and 3 always use the most recent layer, so a tag 1 has to
 * come first. Any exception is printed and stops parsing.
 */
package defense;

import java.io.InputStream;

import mengine.Util;

public class MapParser {
	public void parse(final InputStream is, final Level level) {
			int id;
			MapLayer layer = null;
			MapType type = null;
			int cols = 0, rows = 0;
			int countTypes = 0;

			try {
				int len = Util.readByte(is);
				System.out.println("Tower types: " + len);
				int val;
				for (int i = 0; i < len; i++) {
					val = Util.readByte(is);
					level.addTowerType(val);
					System.out.println("tower id: " + val);

					val = Util.readShort(is);
					// Allocated only while null, with len slots, so each array is sized by this
					// header's count.
					if (level.elementValueObjective == null) {
						level.elementValueObjective = new int[len];
					}
					level.elementValueObjective[i] = val;
					System.out.println("element value: " + val);
					
					val = Util.readShort(is);
					if (level.elementEnergyEnemy == null) {
						level.elementEnergyEnemy = new int[len];
					}
					level.elementEnergyEnemy[i] = val;
					System.out.println("element energy: " + val);
					
					val = Util.readShort(is);
					if (level.elementRange == null) {
						level.elementRange = new int[len];
					}
					level.elementRange[i] = val;
					System.out.println("element range: " + val);
				}
				System.out.println("");

				level.INITIAL_MONEY = Util.readShort(is);
				// Writes a static field, so the limit applies to every Level.
				Level.ENEMIES_OUT_GAME_OVER = Util.readShort(is);

				while (is.available() > 0) {
					id = Util.readByte(is);
					System.out.println("********************************** id=" + id);

					int num;
					switch (id) {
					default:
						break;
					case 1: // layer
						System.out.println("Found Layer");
						layer = new MapLayer();
						level.addLayer(layer);

						num = Util.readByte(is);
						System.out.println("layer id: " + num);
						layer.setId(num);

						num = Util.readShort(is);
						System.out.println("layer top: " + num);
						layer.top = num;

						num = Util.readShort(is);
						System.out.println("layer left: " + num);
						layer.left = num;

						cols = Util.readShort(is);
						System.out.println("layer columns: " + cols);
						layer.columns = cols;

						rows = Util.readShort(is);
						System.out.println("layer rows: " + rows);
						layer.rows = rows;

						num = Util.readShort(is);
						System.out.println("layer cell width: " + num);
						layer.cellWidth = num;

						num = Util.readShort(is);
						System.out.println("layer cell height: " + num);
						layer.cellHeight = num;

						// Resets the type slot counter so each layer's types start at slot 0 of
						// its 25-slot table.
						countTypes = 0;

						break;

					case 2: // type
						type = new MapType();

						num = Util.readShort(is);
						System.out.println("Type id:" + num);
						type.id = num;

						// The name is read only to move past it in the stream; it is printed but
						// not stored.
						byte[] typeName = Util.readnBytes(is, Util.readShort(is)); // name
																		// length
						System.out.println("Type name: " + new String(typeName));

						num = Util.readShort(is);
						System.out.println("Type friction: " + num);
						type.friction = num;

						num = Util.readByte(is);
						System.out.println("Type build: " + num);
						type.canBuild = (num == 1); // 1: can build, otherwise not

						type.img = Util.readInt(is);
						System.out.println("Type img: " + type.img);

						layer.types[countTypes++] = type;
						break;
					case 3: // map cells, indexed [column][row]
						System.out.println("map");
						// Cells are read row by row but stored as [column][row], using cols and
						// rows from the last tag 1. With cols 3 and rows 2, bytes a b c d e f give
						// map[2][0]=c and map[0][1]=d.
						layer.map = new int[cols][rows];
						for (int i = 0; i < rows; i++) {
							for (int j = 0; j < cols; j++) {
								layer.map[j][i] = Util.readByte(is);
								System.out.print(layer.map[j][i] + ",");
							}
							System.out.println("");
						}
						break;
					case 4: // gate connections
						System.out.print("Gate Connections: ");
						// The length byte counts entries, not pairs; for example, 4 means two
						// start/end pairs.
						level.gateConnections = new int[Util.readByte(is)];
						for (int i = 0; i < level.gateConnections.length; i++) {
							level.gateConnections[i] = Util.readByte(is);
							System.out.print(level.gateConnections[i] + ", ");
						}
						System.out.println("");
						break;

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
