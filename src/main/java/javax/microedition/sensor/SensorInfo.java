package javax.microedition.sensor;

/**
 * A JSR-256 description of a sensor.
 */
public interface SensorInfo {

}
