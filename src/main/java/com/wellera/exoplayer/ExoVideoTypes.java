/*
 * Turns raw sensor angles from an OrientationEventListener into one of four screen orientations.
 * It calls the listener only when that orientation differs from the last one reported. The sensor
 * callback sorts the angle into 90-degree sectors centred on 0, 90, 180 and 270, and keeps the
 * result in current. start and stop enable and disable the sensor; stopping keeps current, so
 * after a restart the same orientation is not reported again.
 */
package com.wellera.exoplayer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Watches the device orientation sensor and reports each change of screen orientation to the
 * listener, with the matching ActivityInfo orientation to request.
 */
public class ExoVideoTypes {

    public enum ScreenOrientation {PORTRAIT, LANDSCAPE, REVERSE_PORTRAIT, REVERSE_LANDSCAPE}

    public interface OrientationListener {
        void onOrientationChanged(int orientation, ScreenOrientation direction);
    }

    private final OrientationEventListener sensorListener;
    /**
     * Null until the first reading, so the first known angle always reaches the listener.
     */
    private ScreenOrientation current;

    public ExoVideoTypes(Context context, OrientationListener listener) {
        sensorListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                // The sensor gives ORIENTATION_UNKNOWN when the device lies nearly flat; such
                // readings keep the last orientation.
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                ScreenOrientation direction;
                int orientation;
                // Example: 350 and 30 give PORTRAIT, 90 gives REVERSE_LANDSCAPE, 200 gives
                // REVERSE_PORTRAIT and 270 gives LANDSCAPE.
                if (degrees >= 315 || degrees < 45) {
                    direction = ScreenOrientation.PORTRAIT;
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (degrees < 135) {
                    direction = ScreenOrientation.REVERSE_LANDSCAPE;
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (degrees < 225) {
                    direction = ScreenOrientation.REVERSE_PORTRAIT;
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else {
                    direction = ScreenOrientation.LANDSCAPE;
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                // Readings in the same sector, such as 10 then 20, stop here, so the listener sees
                // only changes.
                if (direction != current) {
                    current = direction;
                    listener.onOrientationChanged(orientation, direction);
                }
            }
        };
    }

    public void start() {
        sensorListener.enable();
    }

    public void stop() {
        sensorListener.disable();
    }
}
