/*
 * Describes a channel by its name only. Every other property is a fixed value, so two instances
 * with equal names report the same information.
 */
package javax.microedition.sensor;

public class ChannelInfoImpl implements ChannelInfo {

	private final String name;
	
	public ChannelInfoImpl(String name) {
		this.name = name;
	}
	
	@Override
	public float getAccuracy() {
		return 0;
	}

	@Override
	public int getDataType() {
		return 1;
	}

	@Override
	public MeasurementRange[] getMeasurementRanges() {
		// A new array is built on each call, so one caller's changes don't reach another caller.
		return new MeasurementRange[] { new MeasurementRange(10d,0.000001d,-10d) };
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getScale() {
		return 0;
	}

	@Override
	public Unit getUnit() {
		return new Unit();
	}

	/**
	 * Builds a fresh instance on each call; nothing is cached.
	 */
	public static ChannelInfo get(String name) {
		return new ChannelInfoImpl(name);
	}

}
