/*
 * Runs the torch through the camera2 API. A start intent whose checker extra equals TURN_ON
 * switches on the first camera that reports a flash and remembers its id. Destroying the service
 * switches that camera off again. Both transitions send the local camera broadcast through
 * reportCameraUse: 0 for on and 1 for off.
 */
package ixvalia.homebutton.remapper.buttonsremapper.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Flashlight from SDK 21 on: the torch is on while this service runs. SystemController is told
 * about the camera use, so the torch is not taken for a camera app in front.
 */
public class FL_Lollipop extends Service {

    /**
     * Value the checker extra must carry; FlashlightService checks the same constant.
     */
    public static final String TURN_ON = "com.inso.buttonMapper.TURN_ON";

    /**
     * Id of the camera whose torch is on, or null while it is off. A non-null id keeps a second
     * start from switching on another camera.
     */
    public String torchCameraId;

    /**
     * Sends SystemController's camera broadcast: 0 when the torch goes on, 1 when it goes off.
     */
    public static void reportCameraUse(Context context, int state) {
        Intent intent = new Intent("com.in_so.event.cameraphone.detector");
        intent.putExtra("call_camera", state);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && TURN_ON.equals(intent.getStringExtra("checker")) && torchCameraId == null) {
            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                for (String id : cameraManager.getCameraIdList()) {
                    // Boolean.TRUE.equals treats a missing characteristic as no flash.
                    if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                        cameraManager.setTorchMode(id, true);
                        torchCameraId = id;
                        reportCameraUse(this, 0);
                        // Stops at the first camera with a flash, so at most one torch is switched
                        // on.
                        break;
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        // After killing the service, the system does not recreate it unless new start requests are
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (torchCameraId != null) {
            try {
                ((CameraManager) getSystemService(Context.CAMERA_SERVICE)).setTorchMode(torchCameraId, false);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            // The off report is sent whenever an id was stored, even if setTorchMode threw.
            reportCameraUse(this, 1);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding returns no interface.
        return null;
    }
}
