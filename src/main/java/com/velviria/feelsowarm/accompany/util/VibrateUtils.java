/*
 * Starts and stops a repeating vibration through the system Vibrator, using a static flag so a
 * second vibrate call does nothing until cancelVibrate runs. The waveform waits 2000 ms, vibrates
 * 500 ms, pauses 100 ms and vibrates 400 ms, then repeats from index 0 until cancelled.
 */
package com.velviria.feelsowarm.accompany.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrateUtils {
    private static boolean isVibrating;

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (isVibratorUnavailable(vibrator) || isVibrating) return;

        long[] pattern = {2000, 500, 100, 400};
        // API 26 and later take VibrationEffect; older versions use the array overload with the
        // same pattern and repeat index.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0)); //无限循环
        } else {
            vibrator.vibrate(pattern, 0); //无限循环
        }
        isVibrating = true;
    }

    private static boolean isVibratorUnavailable(Vibrator vibrator) {
        return vibrator == null || !vibrator.hasVibrator();
    }

    public static void cancelVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (isVibratorUnavailable(vibrator)) return;

        vibrator.cancel();
        // The flag is cleared only when a vibrator exists; without one, vibrate never set it.
        isVibrating = false;
    }
}
