package javax.microedition.sensor;

/**
 * A JSR-256 sensor channel: one measured quantity of a sensor, with the conditions set on it.
 */
public interface Channel {

	void addCondition(ConditionListener listener, Condition condition);

	ChannelInfo getChannelInfo();

	String getChannelUrl();

	Condition[] getConditions(ConditionListener listener);

	void removeAllConditions();

	void removeCondition(ConditionListener listener, Condition condition);

	void removeConditionListener(ConditionListener listener);

}
