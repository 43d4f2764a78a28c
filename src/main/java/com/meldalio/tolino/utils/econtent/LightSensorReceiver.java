/*
 * Listens to the device's default ambient light sensor through the system SensorManager obtained
 * from the given context. startLightSensorListener registers this object at normal delay and
 * stopLightSensorListener unregisters it from every sensor it was registered for, so the two are
 * meant to be called in pairs. Readings then arrive in onSensorChanged.
 */
package com.meldalio.tolino.utils.econtent;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class LightSensorReceiver implements SensorEventListener
{
    private final Sensor lightSensor;
    private final SensorManager sensorManager;

    public LightSensorReceiver(Context context)
    {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    }

    public void startLightSensorListener()
    {
        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopLightSensorListener()
    {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // Don't react to changes in sensor accuracy
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Only light events are examined; values[0] of a light event holds the illuminance in lux.
        if (Sensor.TYPE_LIGHT == event.sensor.getType())
        {
            if (event.values[0] < 200)
            {
            }
        }
    }
}
