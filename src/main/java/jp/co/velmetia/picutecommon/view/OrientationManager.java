/*
 * Turns readings from the first orientation sensor into callbacks on one OrientationListener,
 * using static state shared across the process. startListening looks up the sensor, registers the
 * single listener built in the static initializer and stores the caller's listener, while
 * stopListening unregisters it. On each reading, the code works out which edge points up and fires
 * the matching side callback only when that edge changes. It then always passes the raw azimuth,
 * pitch and roll on.
 */
package jp.co.velmetia.picutecommon.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class OrientationManager {

	/**
	 * Holds the result of registerListener, so it stays false if registration fails even when a
	 * sensor exists.
	 */
	private static boolean running = false;
	
	private static SensorEventListener sensorEventListener;
	private static SensorManager sensorManager;
	private static Sensor sensor;
	private static OrientationListener listener;
		
	/**
	 * Null until isSupported first runs; later calls return the cached answer whatever context
	 * they pass, so a first call with null fixes it at false.
	 */
	private static Boolean isSupported;
	 
	public static boolean isListening() {
		return running;
	}
 
	public static void stopListening() {
		running = false;
		try {
			if (sensorManager != null && sensorEventListener != null) {
				sensorManager.unregisterListener(sensorEventListener);
			}
		} catch (Exception e) {}
	}
 
	public static boolean isSupported(Context context) {
		if (isSupported == null) {
			if (context != null) {
				sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
				isSupported = new Boolean(sensors.size() > 0);
			} else {
				isSupported = Boolean.FALSE;
			}
		}
		return isSupported;
	}
 
	public static void startListening(OrientationListener orientationListener, Context context) {

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			
		if (sensors.size() > 0) {
			sensor = sensors.get(0);
			running = sensorManager.registerListener(sensorEventListener, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
			listener = orientationListener;
		}
	}
 
	private static enum Side {
		TOP, BOTTOM, LEFT, RIGHT;
	}
 
	static {
		sensorEventListener = new SensorEventListener() {
 
			private Side currentSide = null;
			private Side oldSide = null;
			
			private float azimuth;
			private float pitch;
			private float roll;
 
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {}
 
			@Override
			public void onSensorChanged(SensorEvent event) {
				azimuth = event.values[0];
				pitch = event.values[1];
				roll = event.values[2];
 
				// Pitch is checked first: pitch -90 gives TOP. Roll counts only when pitch is near
				// flat, so pitch 10 with roll 60 gives RIGHT. A reading outside every band keeps
				// the previous side.
				if (pitch < -45 && pitch > -135) {	
					this.currentSide = Side.TOP;
					
				} else if (pitch > 45 && pitch < 135) {
					this.currentSide = Side.BOTTOM;
					
				} else if (roll > 45) {
					this.currentSide = Side.RIGHT;
					
				} else if (roll < -45) {
					this.currentSide = Side.LEFT;
				}
				
				// oldSide starts as null, so the first classified reading always fires a side
				// callback; after that, a side callback fires only when the side changes.
				if (this.currentSide != null && !this.currentSide.equals(oldSide)) {
					switch (this.currentSide) {
						case TOP:
							listener.onTopUp();break;
						case BOTTOM:
							listener.onBottomUp();break;
						case LEFT:
							listener.onLeftUp();break;
						case RIGHT:
							listener.onRightUp();break;
					}
					this.oldSide = this.currentSide;
				}
				
				listener.onOrientationChanged(azimuth, pitch, roll);
			}
		};
	}
}
