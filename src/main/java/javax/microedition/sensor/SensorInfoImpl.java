package javax.microedition.sensor;

/**
 * The SensorInfo of the accelerometer connection; it describes nothing more.
 */
public class SensorInfoImpl implements SensorInfo {

	public SensorInfoImpl() {
	}

}
