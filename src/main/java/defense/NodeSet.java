package defense;

/**
 * Set of Nodes.
 */

public class NodeSet {
	private final AStar	star;
	private Node[]	set;
	private int		index;
	private int		maxSize;

	/**
	 * Creates a new NodeSet
	 */
	public NodeSet(final AStar x, int maxSize) {
		star = x;
		// A non-positive size falls back to 1000 slots.
		if (maxSize <= 0) {
			maxSize = 1000;
		}
		index = 0;
		this.maxSize = maxSize;
		set = new Node[maxSize];
	}

	/**
	 * Returns true if this set is empty
	 */
	public boolean isEmpty() {
		return (index == 0);
	}

	/**
	 * Returns true if this NodeSet contains the given Node
	 */
	public boolean contains(Node element) {
		for (int i = 0; i < index; i++) {
			if (set[i].equals(element)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds the given Node to this NodeSet
	 */
	public void add(Node element) {
		// An element equal by coordinates is ignored, and adds past maxSize are dropped without
		// notice.
		if (!contains(element)) {
			if (index < maxSize) {
				set[index++] = element;
			}
		}
	}
}
