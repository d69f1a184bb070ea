package defense;

/**
 * A path from the start node with its running cost. The array holds nodesInMap entries, one per
 * map cell.
 */
public class AStarPath {
	private final AStar star;
	private GridMap gridMap;
	private Node endNode;
	private Node[] path;

	private int index;

	private int g = 0;		// cost from start to the current node,
					// including friction and damage when enabled
	private int h = 0;		// straight line estimate from the last node
					// to the target
	private int f = 0;
	private boolean useDamage;
	private boolean useFriction;

	

	public AStarPath(AStar star, GridMap gridMap, Node endNode, boolean useDamage, boolean useFriction) {
		this.star = star;
		this.gridMap = gridMap;
		this.endNode = endNode;
		index = 0;
		path = new Node[this.star.nodesInMap];
		this.useDamage = useDamage;
		this.useFriction = useFriction;
	}

	public AStarPath(AStar star, GridMap gridMap, Node firstNode, Node endNode, boolean useDamage, boolean useFriction) {
		this(star, gridMap, endNode, useDamage, useFriction);
		this.add(firstNode);
	}
       
        
	/*
	 * E(g,h) 
	 * g = accumulated cost to reach the current node
	 * h =  cost estimate from the current node to the destination
	 */
	public void add(Node newNode) {

		// Once the array is full, further adds are ignored and the costs stay unchanged.
		if(index < star.nodesInMap){
			path[index++] = newNode;

			// The start node adds no friction, but its damage still counts. For example, start
			// damage 2, then a node with friction 3 and damage 1, gives g = 6.
			if(index == 1){
				g = 0;
			}else if(this.useFriction){
				g += newNode.getFriction();
			}
			if(this.useDamage){
				g += newNode.getDamage();
			}
			h = gridMap.getStraightLineDistance(newNode, this.endNode);
			
			// lessThan compares f strictly, so equal f values are not ordered against each other.
			f = g + h;
		}
	}
	
	/**
	 * @return the last node inserted in the path
	 */
	public Node getLastNode(){
		return index == 0 ? null : path[index-1];
	}

	/**
	 * 
	 * @return the complete path
	 */
	public Node[] getPath() {

		if(index == 0){
			return null;
		}
		// Returns a copy trimmed to the nodes actually added.
		Node[] nodePath = new Node[index];

		System.arraycopy(path, 0, nodePath, 0,index);

		return nodePath;
	}

	/**
	 * 
	 * @param p to compare
	 * @return true if the estimated cost of this path is less than the other's
	 */
	public boolean lessThan(AStarPath p){
		return f < p.f;
	}

	/**
	 * 
	 * @return a copy of this path
	 */
	public Object clone(){
		// The clone gets its own full-size array with the used prefix copied. Node objects are
		// shared between the two paths.
		AStarPath newPath = new AStarPath(star, gridMap, endNode, this.useDamage, this.useFriction);

		System.arraycopy(this.path, 0, newPath.path, 0, index);
		newPath.index = index;
		newPath.g = g;
		newPath.h = h;
		newPath.f = f;

		return newPath;
	}
}
