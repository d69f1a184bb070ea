/*
 * A sorted doubly linked list of AStarPath with the smallest, by lessThan, at the head. push walks
 * from the head to insert, and pop removes the head.
 */
package defense;

public class PriorityQueue {
	private final AStar	star;
	Link		first;

	public PriorityQueue(AStar x) {
		star = x;
		first = null;
	}

	public boolean isEmpty() {
		return (first == null);
	}

	public void push(AStarPath element) {
		if (Debug.enabled) {
			Debug.cPush++;
			System.out.println("Push");
		}
		if (first != null) {
			Link current = first;
			// Skips links whose path is lessThan the new one and inserts before the first that is
			// not. Equal paths therefore go ahead of existing ones, and the new path is appended
			// at the tail if all are smaller.
			while (current.data.lessThan(element)) {
				if (current.next == null) {
					Link newLink = new Link(this, current, null, element);
					current.next = newLink;
					return;
				}
				current = current.next;
			}
			Link newLink = new Link(this, current.previous, current, element);
			if (current.previous != null) {
				current.previous.next = newLink;
			} else {
				first = newLink;
			}
			current.previous = newLink;
			return;
		} else {
			this.first = new Link(this, null, null, element);
		}
	}

	/**
	 * Returns null when the queue is empty.
	 */
	public AStarPath pop() {
		AStarPath path = null;
		if (Debug.enabled) {
			Debug.cPop++;
			System.out.println("Pop");
		}
		if (first != null) {
			Link temp = first;
			first = first.next;
			if (first != null) {
				first.previous = null;
			}
			path = temp.data;
		}
		return path;
	}
}
