/*
 * Holds one sensor value and its channel name as a Data sample. The value is read back as a
 * one-element int or double array.
 */
package javax.microedition.sensor;

public class DataImpl implements Data {

	private final double androidValue;
	private final String name;
	
	public DataImpl(float value, String name) {
		this.androidValue = value;
		this.name = name;
	}
	
	@Override
	public boolean isValid(int i) {
		return false;
	}

	@Override
	public float getUncertainty(int i) {
		return 0;
	}

	@Override
	public long getTimestamp(int i) {
		return 0;
	}

	@Override
	public Object[] getObjectValues() {
		return null;
	}

	@Override
	public int[] getIntValues() {
		// The cast truncates toward zero, so 9.81 gives 9 and -0.5 gives 0.
		return new int[] { (int) androidValue };
	}

	@Override
	public double[] getDoubleValues() {
		return new double[] { androidValue };
	}

	@Override
	public ChannelInfo getChannelInfo() {
		// Each call builds a new ChannelInfoImpl from the stored name.
		return ChannelInfoImpl.get(name);
	}
	
}
