package javax.microedition.sensor;

/**
 * A JSR-256 condition on a channel's values; only passed around here.
 */
public interface Condition {

}
