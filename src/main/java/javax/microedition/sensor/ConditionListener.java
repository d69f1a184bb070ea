package javax.microedition.sensor;

/**
 * A JSR-256 listener for met conditions; only passed around here.
 */
public interface ConditionListener {

}
