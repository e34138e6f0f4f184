/*
 * Reads the accelerometer, turns each sample into a rotation angle and requests the matching
 * screen orientation on an activity. startListening and stopListening register and unregister one
 * OrientationSensorListener, and a flag makes repeated calls no-ops. The listener posts the angle
 * as message 888 to an OrientationHandler, which maps four 90-degree sectors to orientations. Call
 * stopListening before release, because release nulls the sensor manager that stopListening needs.
 */
package com.velviria.feelsowarm.discover.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 复用 - 手机方向类
 */
public class OrientationHelper{
    private OrientationSensorListener sensorListener;
    private WeakReference<Activity> activityRef;
    private Handler handler;
    private SensorManager sensorManager;
    private Sensor sensor;
    private boolean listening = false;

    public OrientationHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
        setup();
    }

    private void setup(){
        // The handler uses the looper of the thread that builds this helper, so orientation
        // requests are applied on that thread.
        handler = new OrientationHandler(activityRef.get());
        sensorManager = (SensorManager)activityRef.get().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorListener = new OrientationSensorListener( handler );
    }

    public void stopListening(){
        if( listening ){
            sensorManager.unregisterListener( sensorListener );
            listening = false;
        }
    }

    public void startListening(){
        if( !listening ){
            sensorManager.registerListener( sensorListener, sensor, SensorManager.SENSOR_DELAY_UI );
            listening = true;
        }
    }

    public void release() {
        handler = null;
        sensorManager = null;
        sensor = null;
        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    public static class OrientationSensorListener implements SensorEventListener{
        private Handler handler;

        public OrientationSensorListener( Handler h ){
            this.handler = h;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // -1 means the tilt was too flat to trust; it falls in no sector, so the orientation
            // is left as it is.
            int orientation = -1;

            float X = -event.values[SensorManager.DATA_X];
            float Y = -event.values[SensorManager.DATA_Y];
            float Z = -event.values[SensorManager.DATA_Z];
            float magnitude = X * X + Y * Y;
            // Don't trust the angle if the magnitude is small compared to the z value
            if (magnitude * 4 >= Z * Z) {
                float oneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-Y, X) * oneEightyOverPi;
                // For example, raw values (9.8, 0, 0) give X = -9.8, Y = 0 and an angle of 180.
                // Then 90 - 180 = -90, which is normalized to 270, and the handler maps 270 to
                // landscape.
                orientation = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            if (handler != null) {
                // arg1 carries the angle, and 888 is the code that OrientationHandler matches.
                handler.obtainMessage(888, orientation, 0).sendToTarget();
            }
        }

        @Override
        public void onAccuracyChanged( Sensor sensor, int accuracy ){}
    }

    private static class OrientationHandler extends Handler {
        private Activity activity;

        public OrientationHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 888:
                    int orientation = msg.arg1;
                    // The ranges are open: 45-135 gives reverse landscape, 135-225 reverse
                    // portrait, 225-315 landscape, and 315-360 or 0-45 portrait. Exactly 0, 45,
                    // 135, 225 or 315 changes nothing.
                    if (orientation > 45 && orientation < 135) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else if (orientation > 135 && orientation < 225) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else if (orientation > 225 && orientation < 315) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
