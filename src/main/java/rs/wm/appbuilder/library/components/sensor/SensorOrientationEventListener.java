package rs.wm.appbuilder.library.components.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

/**
 * Reports tilt relative to the first reading, which is stored as the base.
 */
public class SensorOrientationEventListener implements SensorEventListener{
	
	private float azimuth, pitch, roll, baseAzimuth, basePitch, baseRoll;
	
	private boolean firstTime = true;
	
	private Side currentSide = null;
	
	private OrientationListener listener;
	
	public SensorOrientationEventListener(OrientationListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		//values[0]: azimuth, rotation around the Z axis.
	    //values[1]: pitch, rotation around X axis
	    //values[2]: roll, rotation around Y axis
		if(firstTime) {
			baseAzimuth = event.values[0];
			Log.d("", "baseAzimuth: " + baseAzimuth);
			
			basePitch = event.values[1];
			Log.d("", "basePitch: " + basePitch);
			
			baseRoll = event.values[2];
			Log.d("", "baseRoll: " + baseRoll);
			
			currentSide = Side.BASE;
			
			firstTime = false;
		} else {
			azimuth = event.values[0];
			Log.d("", "azimuth: " + azimuth);
			
			pitch = event.values[1];
			Log.d("", "pitch: " + pitch);
			
			roll = event.values[2];
			Log.d("", "roll: " + roll);
		}

		if(		azimuth + 5 <= baseAzimuth && azimuth - 5 >= baseAzimuth &&
				pitch + 5 <= basePitch && pitch - 5 >= basePitch &&
				roll + 5 <= baseRoll && roll - 5 >= baseRoll) {
			currentSide = Side.BASE;
		} else {
			// Pitch is tested before roll, so a device tilted both ways reports TOP or BOTTOM.
			// With base pitch 0, TOP means pitch between -150 and -30.
			if(pitch < -30-basePitch && pitch > -150+basePitch) {
				currentSide = Side.TOP;
			} else if(pitch > 30+basePitch && pitch < 150-basePitch) {
				currentSide = Side.BOTTOM;
			} else if(roll > 30+baseRoll) {
				currentSide = Side.RIGHT;
			} else if(roll < -30-baseRoll) {
				currentSide = Side.LEFT;
			}
		}
		
		Log.d("", "currentSide: " + currentSide);
		
		// BASE has no case, and when no branch matches, the previous side is reported again on
		// every event.
		if(currentSide != null) {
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
			}
		}
		
		// Called on every event, including the first one.
		listener.onOrientationChanged(azimuth, pitch, roll);
	}
	
	enum Side{
		TOP, BOTTOM, LEFT, RIGHT, BASE
	}
	
}
