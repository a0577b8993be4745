/*
 * Runs the torch through the older Camera API. A start whose checker extra equals
 * FL_Lollipop.TURN_ON opens the camera, sets torch flash mode and starts the preview; onDestroy
 * stops and releases it. Both steps send FL_Lollipop's camera broadcast.
 */
package ixvalia.homebutton.remapper.buttonsremapper.service;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.IBinder;

/**
 * Flashlight before SDK 21: the camera is held in torch flash mode while this service runs.
 */
@SuppressWarnings("deprecation")
public class FlashlightService extends Service {

    /**
     * Non-null while this service holds the camera, which keeps later starts from opening it
     * again.
     */
    public Camera camera;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && FL_Lollipop.TURN_ON.equals(intent.getStringExtra("checker")) && camera == null) {
            try {
                // Camera.open throws a RuntimeException when the camera cannot be opened, and the
                // catch below absorbs it.
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
                FL_Lollipop.reportCameraUse(this, 0);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Cleared so that a later start can open the camera again.
            camera = null;
            FL_Lollipop.reportCameraUse(this, 1);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
