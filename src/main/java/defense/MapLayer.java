/*
 * A grid of cell type ids with a pixel offset and cell size, plus the MapType table used to draw
 * each id as an image centred in its cell.
 */
package defense;

import javax.microedition.lcdui.Graphics;

public class MapLayer {
	private static final int MAX_TYPES = 25;
	
	int[][] map;
	int rows;
	int columns;
	int left;
	int top;
	public int cellWidth, cellHeight;
	MapType[] types = new MapType[MAX_TYPES];
	int id;

	public void setId(final int id) {
		this.id = id;	
	}

	/**
	 * Both overloads search types linearly and draw the first matching id; no match draws nothing.
	 * Here i is the column: with left 0, cellWidth 16 and i 3, the centre x is 48+8=56.
	 */
	public void drawType(int i, int j, Graphics g) {
		int id = map[i][j];
		for (int k = 0; k < types.length; k++) {
			if ((types[k] != null) && types[k].id == id) {
				g.drawImage(types[k].getImage(), left + ((cellWidth) * i) + (cellWidth / 2), top + ((cellHeight) * j)
						+ (cellHeight / 2), Graphics.HCENTER | Graphics.VCENTER);
				break;
			}
		}
	}

	public void drawType(int id, int i, int j, Graphics g) {
		for (int k = 0; k < types.length; k++) {
			if ((types[k] != null) && types[k].id == id) {
				g.drawImage(types[k].getImage(), left + ((cellWidth) * i) + (cellWidth / 2), top + ((cellHeight) * j)
						+ (cellHeight / 2), Graphics.HCENTER | Graphics.VCENTER);
				break;
			}
		}
	}

}
