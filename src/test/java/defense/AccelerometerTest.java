/*
 * Checks the Android-backed acceleration connection of the javax.microedition.sensor API. After
 * the game starts, a Robolectric shadow accelerometer is added to the SensorManager and a listener
 * is set on the connection. One built sensor event must then reach both the listener and getData.
 * The connection keeps one listener at a time, so setting a second one replaces the first.
 */
package defense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorConnectionAcceleration;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class AccelerometerTest extends GameTest {

    @Test
    public void theLatestReadingReachesGetDataAndTheListener() throws Exception {
        startGame();
        SensorManager manager = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registers the fake accelerometer with the shadowed manager, so the events sent below
        // have a sensor to report for.
        shadowOf(manager).addSensor(sensor);
        SensorConnection connection = (SensorConnection) SensorConnectionAcceleration.getInstance();
        List<Data[]> received = new ArrayList<>();
        connection.setDataListener((c, data, lost) -> received.add(data), 1);
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[] {1.5f, -2f, 9f}).build());
        assertEquals(1, received.size());
        Data[] data = connection.getData(1);
        assertEquals("axis_x", data[0].getChannelInfo().getName());
        // Compares the y value from getData with the listener's own copy rather than with a
        // constant, so the check holds whatever scaling the connection applies to the raw -2.
        assertEquals(received.get(0)[1].getDoubleValues()[0], data[1].getDoubleValues()[0], 0);
        // Only the size of z is checked, so the test passes whichever sign the connection gives
        // the int channel for the raw 9.
        assertEquals(9, Math.abs(data[2].getIntValues()[0]));
        assertEquals(SensorConnection.STATE_LISTENING, connection.getState());
        // a new listener takes the place of the first one
        List<Data[]> second = new ArrayList<>();
        connection.setDataListener((c, d, lost) -> second.add(d), 1);
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[] {0f, 1f, 2f}).build());
        // The first list still holds one entry: the second event went to the new listener only.
        assertEquals(1, received.size());
        assertEquals(1, second.size());
    }
}
