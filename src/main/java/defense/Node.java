/*
 * A path-finding grid cell whose step weight is damage plus cost plus friction. Friction adds the
 * map object's friction on the cell to the friction of the first layer 0 type whose id matches the
 * cell's id. When Screen has no level, only the map-object friction applies.
 */
package defense;

public class Node {

	private byte		cost;
	private int		damage;
	private int		friction;
	public byte		x, y;

	public Node(int x, int y, int cost, int damage) {
		this.x = (byte) x;
		this.y = (byte) y;
		// The cast to byte wraps any cell id above 127 into negatives.
		int id = Screen.level == null ? 0 : (byte) Screen.level.layers[0].map[x][y];
		this.cost = (byte) cost;
		if (Screen.mapObjects != null && Screen.mapObjects[x][y] != null) {
			this.friction = (byte) Screen.mapObjects[x][y].friction;
		}
		if (Screen.level != null) {
			for (int i = 0; i < Screen.level.layers[0].types.length; i++) {
				if (id == Screen.level.layers[0].types[i].id) {
					this.friction += (byte) Screen.level.layers[0].types[i].friction;
					break;
				}
			}
		}
		this.damage = damage;
	}

	public Node(int x, int y, int damage) {
		this(x, y, 1, damage);
	}

	public Node(int x, int y) {
		this(x, y, 1, 0);
	}

	public Node() {
		this(0, 0, 1, 0);
	}

	/**
	 * Compares coordinates only. It overloads equals(Node) rather than overriding equals(Object).
	 */
	public boolean equals(Node n) {
		return ((n.x == this.x) && (n.y == this.y));
	}

	public boolean isInPath(Node[] p) {
		if (p != null) {
			for (int i = 0; i < p.length; i++) {
				if (this.equals(p[i])) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	public int getDamageAndCostAndFriction() {
		return damage + cost + friction;
	}

	public int getDamage() {
		return damage;
	}

	public int getFriction() {
		return friction;
	}
}
