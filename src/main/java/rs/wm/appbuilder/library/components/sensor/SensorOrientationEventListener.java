package rs.wm.appbuilder.library.components.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * Reports tilt relative to the first reading, which is stored as the base.
 */
public class SensorOrientationEventListener implements SensorEventListener{
	
	private float azimuth, pitch, roll, baseAzimuth, basePitch, baseRoll;
	
	private boolean firstTime = true;
	
	private Side currentSide = null;
	
	private Side reportedSide = null;
	
	private float[] gravity, geomagnetic;
	
	private OrientationListener listener;
	
	public SensorOrientationEventListener(OrientationListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The accelerometer and the magnetic field sensor report raw vectors; the angles come
		// from the last reading of each.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			gravity = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}
		float[] rotation = new float[9];
		if (gravity == null || geomagnetic == null || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			return;
		}
		float[] orientation = SensorManager.getOrientation(rotation, new float[3]);
		//azimuth: rotation around the Z axis, pitch: around the X axis, roll: around the Y axis
		if(firstTime) {
			baseAzimuth = (float) Math.toDegrees(orientation[0]);
			Log.d("", "baseAzimuth: " + baseAzimuth);
			
			basePitch = (float) Math.toDegrees(orientation[1]);
			Log.d("", "basePitch: " + basePitch);
			
			baseRoll = (float) Math.toDegrees(orientation[2]);
			Log.d("", "baseRoll: " + baseRoll);
			
			currentSide = Side.BASE;
			reportedSide = Side.BASE;
			
			firstTime = false;
		}
		azimuth = (float) Math.toDegrees(orientation[0]);
		Log.d("", "azimuth: " + azimuth);
		
		pitch = (float) Math.toDegrees(orientation[1]);
		Log.d("", "pitch: " + pitch);
		
		roll = (float) Math.toDegrees(orientation[2]);
		Log.d("", "roll: " + roll);

		if(		Math.abs(azimuth - baseAzimuth) <= 5 &&
				Math.abs(pitch - basePitch) <= 5 &&
				Math.abs(roll - baseRoll) <= 5) {
			currentSide = Side.BASE;
		} else {
			// Pitch is tested before roll, so a device tilted both ways reports TOP or BOTTOM.
			// The limits are taken from the base: with base pitch 0, TOP means pitch between -150
			// and -30.
			if(pitch < basePitch-30 && pitch > basePitch-150) {
				currentSide = Side.TOP;
			} else if(pitch > basePitch+30 && pitch < basePitch+150) {
				currentSide = Side.BOTTOM;
			} else if(roll > baseRoll+30) {
				currentSide = Side.RIGHT;
			} else if(roll < baseRoll-30) {
				currentSide = Side.LEFT;
			}
		}
		
		Log.d("", "currentSide: " + currentSide);
		
		// A side is reported once, when the device turns to it.
		if(currentSide != reportedSide) {
			reportedSide = currentSide;
			switch(currentSide) {
					case TOP:
						listener.onTopUp();
						break;
					case BOTTOM:
						listener.onBottomUp();
						break;
					case LEFT:
						listener.onLeftUp();
						break;
					case RIGHT:
						listener.onRightUp();
						break;
					case BASE:
						listener.onBase();
						break;
			}
		}
		
		listener.onOrientationChanged(azimuth, pitch, roll);
	}
	
	enum Side{
		TOP, BOTTOM, LEFT, RIGHT, BASE
	}
	
}
