/*
 * Abstract base class that this package's Android activities extend.
 */
package jalretia.android;

public abstract class Activity extends android.app.Activity {
}
