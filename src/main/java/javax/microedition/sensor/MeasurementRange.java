package javax.microedition.sensor;

/**
 * A JSR-256 range of values a channel measures, with its resolution.
 */
public class MeasurementRange {

	public MeasurementRange(double largest, double resolution, double smallest) {
	}

}
