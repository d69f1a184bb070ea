/*
 * Wraps a ChannelInfo so that a Channel can report it. The condition methods keep no state, and
 * getConditions and getChannelUrl return null.
 */
package javax.microedition.sensor;

public class ChannelImpl implements Channel {
	
	private final ChannelInfo ci;

	/**
	 * The given info is stored as it is and is handed back by getChannelInfo.
	 */
	public ChannelImpl(ChannelInfo ci) {
		this.ci = ci;
	}

	@Override
	public void addCondition(ConditionListener listener, Condition condition) {

	}

	@Override
	public ChannelInfo getChannelInfo() {
		return ci;
	}

	@Override
	public String getChannelUrl() {
		return null;
	}

	@Override
	public Condition[] getConditions(ConditionListener listener) {
		return null;
	}

	@Override
	public void removeAllConditions() {

	}

	@Override
	public void removeCondition(ConditionListener listener, Condition condition) {

	}

	@Override
	public void removeConditionListener(ConditionListener listener) {

	}

}
