/*
 * Turns each Android accelerometer callback into three Data objects, one per axis, and stores them
 * in SensorConnectionAcceleration.datas before passing them to the DataListener, if there is one.
 */
package javax.microedition.sensor;

 class AndroidSensorListenerImpl implements android.hardware.SensorListener {

	private final DataListener dataListener;

	public AndroidSensorListenerImpl(DataListener dataL) {
		dataListener = dataL;
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		final Data[] datas = new Data[3];

		datas[0] = new DataImpl(values[0], "axis_x");
		datas[1] = new DataImpl(values[1], "axis_y");
		datas[2] = new DataImpl(values[2], "axis_z");
		
		// Storing the reading in the shared static field is what lets getData return the latest
		// reading.
		SensorConnectionAcceleration.datas = datas;
		
		if (dataListener != null) {
			dataListener.dataReceived(null, datas, false);
		}
	}

}
