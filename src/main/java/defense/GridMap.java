/*
 * Stores a width by height grid, indexed [x][y], where each cell is open or closed and carries a
 * tower damage total. It answers the bounds, distance and neighbor queries that a grid path search
 * needs. Writes outside the grid are ignored, and damage totals are clamped so they never go below
 * 0.
 */
package defense;

public class GridMap {		
	int width,height;
	// Cell states.
	static final byte OPEN  = 0;
	static final byte CLOSED = 1;
	
	
	// Cell states and tower damage per cell.
	byte[][] grid;
	int[][] damage;

	public GridMap(int inWidth, int inHeight) {
		width  = inWidth;
		height = inHeight;
		grid = new byte[width][height];
		damage  = new int[width][height];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				grid[x][y] = OPEN;
				damage[x][y] = 0;
			}
		}
	}
	
	public boolean validLocation(Node inLocation) {
		return validLocation(inLocation.x, inLocation.y);
	}
	public boolean validLocation(int sx, int sy) {
		return (sx >= 0) && (sx < width) && (sy >= 0) && (sy < height);
	}
	public void openNode(Node inLocation) {
		openNode(inLocation.x,inLocation.y);
	}
	public void closeNode(Node inLocation) {
		closeNode(inLocation.x,inLocation.y);
	}
	public void openNode(int x,int y) {
		if(validLocation(x,y)) {
			grid[x][y]=OPEN;
		}
	}
	public void closeNode(int x,int y) {
		if(validLocation(x,y)) {
			grid[x][y]=CLOSED;
		}
	}
	
	public void addDamage(Node inLocation) {
		if (validLocation(inLocation)){
			final int x = inLocation.x,
			y = inLocation.y;
			// Adds the node's own damage value and clamps results below 0 to 0; e.g. 3 minus 5 in
			// subtractDamage leaves 0.
			damage[x][y] += inLocation.getDamage();
		if (damage[x][y] < 0) { 
			damage[x][y] = 0;
			}
		}
	}
	
	public void subtractDamage(Node inLocation) {
		if (validLocation(inLocation)){
			final int x = inLocation.x,
			y = inLocation.y;
			damage[x][y] -= inLocation.getDamage();
		if (damage[x][y] < 0) { 
			damage[x][y] = 0;
			}
		}
	}
	
	/**
	 * Manhattan distance: (1,2) to (4,6) gives 3 + 4 = 7.
	 */
	public int getDistance(Node inFirst, Node inSecond) {
		return (Math.abs(inFirst.x - inSecond.x) +
			Math.abs(inFirst.y - inSecond.y));
	}
	
	/**
	 * Euclidean distance truncated to int: the same pair gives sqrt(9 + 16) = 5, and (0,0) to
	 * (1,1) gives 1.
	 */
	public int getStraightLineDistance(Node inFirst, Node inSecond) {
		return (int) Math.sqrt((inFirst.x - inSecond.x) * (inFirst.x - inSecond.x) + (inFirst.y - inSecond.y) * (inFirst.y - inSecond.y));
	}

	// Function: getNeighbors
	// Arguments: Node whose neighbors are to be found.
	// Returns: An array of the grid neighbors.
	// Description: Given a grid node, returns all open neighbors.
	public Node[] getNeighbors(Node inLocation) {	
		// Always four slots, filled from index 0 in the order east, y+1, west, y-1. Unused slots
		// stay null, so callers must stop at the first null. An out-of-range node yields four
		// nulls. Each neighbor is a new Node carrying its cell's damage.
		Node[] neighbors = new Node[4];
		if (validLocation(inLocation)) {
			int i = 0;
			final int x = inLocation.x, y = inLocation.y;
			
			// East neighbor (x+1).
			if ((x < (width -1)) && (grid[x+1][y] == OPEN)) {
				neighbors[i++] = new Node(x+1,y,damage[x+1][y]);
			}
			// Neighbor at y+1.
			if ((y < (height -1)) && (grid[x][y+1] == OPEN)) {
				neighbors[i++] = new Node(x, y+1,damage[x][y+1]);
			}
			
			// West neighbor (x-1).
			if ((x > 0) && (grid[x-1][y] == OPEN)) {
				neighbors[i++] = new Node(x-1, y,damage[x-1][y]);
			}
			
			// Neighbor at y-1.
			if ((y > 0) && (grid[x][y-1] == OPEN)) {
				neighbors[i++] = new Node(x, y-1,damage[x][y-1]);
			
			}
		}
		return neighbors;
	}
}
