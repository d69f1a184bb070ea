/*
 * A doubly linked node of PriorityQueue holding one AStarPath; the queue maintains previous and
 * next itself.
 */
package defense;

public class Link {
	private final PriorityQueue pqueue;
	Link previous;
	Link next;
	AStarPath data;

	public Link(PriorityQueue queue, Link previous, Link next, AStarPath data) {
		pqueue = queue;
		this.previous = previous;
		this.next = next;
		this.data = data;
	}

}
