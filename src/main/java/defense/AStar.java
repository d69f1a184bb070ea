package defense;

/**
 * Best-first search over GridMap cells, ordered by each AStarPath's f cost.
 */
public class AStar {
	GridMap gridMap;
	int nodesInMap;

	Node start;
	Node end;

	public AStar(GridMap gridMap) {
		setGridMap(gridMap);
	}

	public void setGridMap(GridMap gridMap) {
		this.gridMap = gridMap;
		// nodesInMap sizes every path array and the closed set. Call this again whenever the map
		// dimensions change.
		nodesInMap = gridMap.width * gridMap.height;
	}

	/**
	 * Returns null when start lies outside the map or no path exists. end is not bounds-checked.
	 */
	public Node[] findPath(Node start, Node end, boolean useDamage, boolean useFriction) {
		Node[] nodes = null;

		if (gridMap != null && start.x < gridMap.width && start.x >= 0 && start.y < gridMap.height && start.y >= 0) {
			this.start = start;
			this.end = end;
			nodes = findPath(useDamage, useFriction);
		}

		return nodes;
	}

	private Node[] findPath(boolean useDamage, boolean useFriction) {
		PriorityQueue q = new PriorityQueue(this);

		// push the initial path holding only the start node
		q.push(new AStarPath(this, gridMap, start, end, useDamage, useFriction));

		// closed list - list of nodes we've expanded
		NodeSet closed = new NodeSet(this, nodesInMap);

		if (Debug.enabled) {
			Debug.cMainLoop = 0;
			Debug.cPop = 0;
			Debug.cPush = 0;
		}

		while (!q.isEmpty()) {
			if (Debug.enabled) {
				Debug.cMainLoop++;
				int pushDiff = Debug.cPush - Debug.cPop;

				if (Debug.maxQueueSize < pushDiff) {
					Debug.maxQueueSize = pushDiff;
				}
				System.out.println("q size: " + pushDiff);
			}

			// get the minimum cost path from our queue
			AStarPath p = q.pop();

			// finish early if we found the goal
			Node lastNode = p.getLastNode();
			// The goal is tested when a path is popped, not when it is pushed, so the cheapest
			// queued path reaching it wins.
			if (lastNode.equals(end)) {
				return p.getPath();
			}

			// expand
			if (!closed.contains(lastNode)) {

				// mark the node as expanded
				closed.add(lastNode);

				Node[] neighbors = gridMap.getNeighbors(lastNode);

				// push each neighbor onto the queue
				for (int i = 0; i < neighbors.length; i++) {
					Node n = neighbors[i];
					// The neighbor array ends at the first null, and later entries are ignored.
					if (n == null) {
						break;
					}
					AStarPath newPath = (AStarPath) p.clone();
					newPath.add(n);
					q.push(newPath);
				}

			}
		}

		return null;
	}
}
