package javax.microedition.sensor;

/**
 * Receives the data of a SensorConnection set to listening.
 */
public interface DataListener {

	void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);

}
