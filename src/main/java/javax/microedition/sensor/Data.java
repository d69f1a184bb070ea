package javax.microedition.sensor;

/**
 * JSR-256 values read from one channel, with their timestamps, uncertainties and validity.
 */
public interface Data {

	ChannelInfo getChannelInfo();

	double[] getDoubleValues();

	int[] getIntValues();

	Object[] getObjectValues();

	long getTimestamp(int index);

	float getUncertainty(int index);

	boolean isValid(int index);

}
