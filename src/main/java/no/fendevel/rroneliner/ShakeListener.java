package no.fendevel.rroneliner;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Detects shakes from the accelerometer.
 */
public class ShakeListener implements SensorEventListener {

	/** Listener for shake event */
	public interface OnShakeListener {
		public void onShake();
	}

	private OnShakeListener mOnShakeListener = null;

	/**
	 * Listener callback
	 */
	public void setOnShakeListener(final OnShakeListener listener) {
		mOnShakeListener = listener;
	}

	private Context mContext;

	/**
	 * Force to recognize as shake
	 */
	private double mForceThreshHold = 1.5;

	/**
	 * Minimum time in ms between two recognized shakes
	 */
	private static final int SHAKE_DURATION = 1000;

	/**
	 * Timestamp of last recognized shake
	 */
	private long mLastShake = System.currentTimeMillis();

	private List<Sensor> mSensors;
	private SensorManager mSensorManager;
	private Sensor mAccelerationSensor;
	private double mTotalForcePrev;

	/**
	 * The listener that listen to events from the accelerometer listener
	 * 
	 * @param context
	 */
	public ShakeListener(final Context context) {
		mContext = context;
		resume();
	}

	/**
	 * Stops listening to the accelerometer sensor
	 */
	public void pause() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this, mAccelerationSensor);
			// Null marks the listener as paused, so a second pause() does nothing. resume()
			// fetches the manager again.
			mSensorManager = null;
		}
	}

	/**
	 * Starts listening to the accelerometer sensor
	 */
	public void resume() {
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
		mSensors = mSensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// On a device without an accelerometer nothing is registered and onShake never fires.
		if (mSensors.size() > 0) {
			mAccelerationSensor = mSensors.get(0);
			mSensorManager.registerListener(this, mAccelerationSensor,
							SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	/**
	 * Set the shake force threshhold
	 * @param threshhold
	 */
	public void setForceThreshHold(final double threshhold) {
		mForceThreshHold = threshhold;
	}
	
	/**
	 * @return The set threshhold
	 */
	public double getForceThreshHold() {
		return mForceThreshHold;
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
		long now = System.currentTimeMillis();
		double totalForce = 0;
		// This is the length of the acceleration vector in units of g. At rest it is about 1.0;
		// for example, (0, 0, 9.81) gives 1.0.
		totalForce += Math.pow(event.values[0] / SensorManager.GRAVITY_EARTH, 2.0);
		totalForce += Math.pow(event.values[1] / SensorManager.GRAVITY_EARTH, 2.0);
		totalForce += Math.pow(event.values[2] / SensorManager.GRAVITY_EARTH, 2.0);
		totalForce = Math.sqrt(totalForce);
		// Only the falling edge counts as a shake: the previous reading was above the threshold
		// and this one is below it. More than SHAKE_DURATION ms must also have passed since the
		// last shake, so a device held above the threshold fires once, when it drops back.
		if (totalForce < mForceThreshHold && now - mLastShake > SHAKE_DURATION
				&& mTotalForcePrev > mForceThreshHold) {
			// Shake
			OnShake();
			mLastShake = now;
		}
		// Stored after the check so that the next event compares against this reading.
		mTotalForcePrev = totalForce;
	}

	/**
	 * Callback method when shake occurs
	 */
	private void OnShake() {
		if (mOnShakeListener != null) {
			mOnShakeListener.onShake();
		}
	}
}
