package com.commonsware.cwac.camera;

import android.hardware.Camera;

/**
 * Stand-in for cwac-camera's CameraHost (the library is not served by the registries): what the
 * {@link CameraView} stand-in asks of its host. Focus results reach it as an AutoFocusCallback.
 */
public interface CameraHost extends Camera.AutoFocusCallback {
    int getCameraId();

    DeviceProfile getDeviceProfile();

    Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters);

    /** Handed to the camera with each picture; null asks for no shutter callback. */
    Camera.ShutterCallback getShutterCallback();

    /** True: the preview covers the whole view and is cropped; false: it fits inside it. */
    boolean fillsView();

    /** The JPEG bytes of a taken picture and the clockwise turn that shows it upright. */
    void onPictureTaken(PictureTransaction xact, byte[] image, int imageOrientation);
}
