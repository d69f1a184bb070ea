package javax.microedition.sensor;

/**
 * A JSR-256 description of a channel: its name, data type, unit, scale, accuracy and ranges.
 */
public interface ChannelInfo {

	float getAccuracy();

	int getDataType();

	MeasurementRange[] getMeasurementRanges();

	String getName();

	int getScale();

	Unit getUnit();

}
