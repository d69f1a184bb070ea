/*
 * An obstacle sprite placed on a map cell, set up from static per-id tables that MapObjectsParser
 * fills. Those tables must be loaded before construction, and the object's blocking flag and
 * friction are copied from them.
 */
package defense;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import mengine.ResourceManager;

public class MapObject extends Actor {

	public static int[] images;
	public static int[] widths;
	public static int[] heights;
	public static int[] ids;
	public static int[] blockEnemies;
	public static int[] frictions;
	
	private Sprite sprite;
	public boolean block;
	public int friction;
	
	public MapObject(int col, int row, int id) {
		super(col, row, widths[id], heights[id]);
		
		try {
			sprite = ResourceManager.getSprite(images[id], w, h);
			// The sprite starts at the cell's top-left using layer 0's cell size. An object larger
			// than a cell is shifted back by half the excess, so with w 24 and cellWidth 16 it
			// moves −4 to stay centred.
			sprite.setPosition(col * Screen.level.layers[0].cellWidth, row * Screen.level.layers[0].cellHeight);

			if (w > Screen.level.layers[0].cellWidth) {
				sprite.move( -((w-Screen.level.layers[0].cellWidth)/2), 0);
			}
			if (h > Screen.level.layers[0].cellHeight) {
				sprite.move( 0, -((h-Screen.level.layers[0].cellHeight)/2));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only the value 1 blocks; every other value leaves block false.
		block = (blockEnemies[id] == 1); // if 1 then true
		friction = frictions[id];

	}

	@Override
	public void draw(Graphics g) {
		sprite.paint(g);
	}

	
}
