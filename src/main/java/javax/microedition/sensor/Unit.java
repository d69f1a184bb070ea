package javax.microedition.sensor;

/**
 * A JSR-256 unit of a channel's values.
 */
public class Unit {

	public Unit() {
	}

}
