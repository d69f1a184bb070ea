/*
 * Provides one shared accelerometer connection over Android's SensorManager, created by
 * getInstance. getData registers a polling listener the first time it is called. setDataListener
 * registers a second listener that also forwards readings. Both listeners write the static datas
 * array that getData returns, and removeDataListener or close unregisters both of them.
 */
package javax.microedition.sensor;

import android.content.Context;
import android.util.Log;

import com.solsatra.android.wrapper.Utils;

import java.io.IOException;

import javax.microedition.io.Connection;

public class SensorConnectionAcceleration implements SensorConnection {

	private static Connection instance;
	private static android.hardware.SensorManager android_sm;
	/**
	 * Holds the latest three-axis reading. It is null until the first callback arrives or until
	 * synchronizeData fills in zeros.
	 */
	public static Data[] datas;
	private AndroidSensorListenerImpl synchronizedListener;
	private int state;
	private android.hardware.SensorListener androidSListener;

	
	/**
	 * Throws if no Android context is set; in that case getInstance leaves instance null, so a
	 * later call tries again.
	 */
	private SensorConnectionAcceleration() {
		if (Utils.getContext() != null) {
			android_sm = (android.hardware.SensorManager) Utils.getContext().getSystemService(Context.SENSOR_SERVICE);
			
			this.state = STATE_OPENED;
		} else {
			if (Utils.debugEnabled)
				Log.e("SensorConnectionAcceleration", "Utils.context is null, can't init motion sensor");

			throw new RuntimeException("Utils.context is null, can't init motion sensor");
		}
	}
	
	@Override
	public Channel getChannel(ChannelInfo ci) {
		return new ChannelImpl(ci);
	}

	@Override
	public Data[] getData(int bufferSize) throws IOException {
		synchronizeData();
		return datas;
	}

	private void synchronizeData() {
		// The polling listener is registered once and kept until removeDataListener, so later
		// calls get the current reading without waiting.
		if (this.synchronizedListener == null) {
			synchronizedListener = new AndroidSensorListenerImpl(null);
			android_sm.registerListener(synchronizedListener, android.hardware.SensorManager.SENSOR_ACCELEROMETER, android.hardware.SensorManager.SENSOR_DELAY_GAME);
		}
		
		// Wait up to about one second for the first sensor reading
		for (int c=0;datas == null && c<100; c++) {
			// An interrupt is ignored, and the loop keeps counting its 10 ms sleeps.
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {}
		}
		
		// If no reading arrived during the wait, all three axes are set to zero. Because datas is
		// then no longer null, later calls don't wait again.
		if (datas == null) {
			datas = new Data[] { new DataImpl(0, "axis_x"),
					new DataImpl(0, "axis_y"), new DataImpl(0, "axis_z") };
		}
	}

	@Override
	public Data[] getData(int bufferSize, long bufferingPeriod,
			boolean isTimestampIncluded, boolean isUncertaintyIncluded,
			boolean isValidityIncluded) throws IOException {
		// The buffering and inclusion options are ignored, so this behaves like getData(int).
		synchronizeData();
		return datas;
	}

	@Override
	public SensorInfo getSensorInfo() {
		return new SensorInfoImpl();
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void removeDataListener() {
		android_sm.unregisterListener(this.androidSListener);
		android_sm.unregisterListener(this.synchronizedListener);
		androidSListener = null;
		synchronizedListener = null;
		// The state goes back to STATE_OPENED even when no listener was set.
		this.state = STATE_OPENED;
	}

	@Override
	public void setDataListener(DataListener dataL, int data) {
		// The new listener replaces the one set before.
		android_sm.unregisterListener(androidSListener);
		androidSListener = new AndroidSensorListenerImpl(dataL);
		android_sm.registerListener(androidSListener,
				android.hardware.SensorManager.SENSOR_ACCELEROMETER,
				android.hardware.SensorManager.SENSOR_DELAY_GAME);
		this.state = STATE_LISTENING;
	}

	@Override
	public void setDataListener(DataListener dataL, int bufferSize,
			long bufferingPeriod, boolean isTimestampIncluded,
			boolean isUncertaintyIncluded, boolean isValidityIncluded) {
		// As in the shorter overload, the buffering options are ignored.
		android_sm.unregisterListener(androidSListener);
		androidSListener = new AndroidSensorListenerImpl(dataL);
		android_sm.registerListener(androidSListener,
				android.hardware.SensorManager.SENSOR_ACCELEROMETER,
				android.hardware.SensorManager.SENSOR_DELAY_GAME);
		this.state = STATE_LISTENING;

	}

	@Override
	public void close() throws IOException {
		// Both listeners are unregistered, as by removeDataListener.
		removeDataListener();
		// This must come after removeDataListener, which would otherwise leave the state at
		// STATE_OPENED.
		this.state = STATE_CLOSED;

	}

	public static Connection getInstance() {
		if (instance == null)
			instance = new SensorConnectionAcceleration();

		return instance;
	}

}
