package io.gallero.sdk.camera;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.media.MediaActionSound;

import com.commonsware.cwac.camera.DeviceProfile;
import com.commonsware.cwac.camera.PictureTransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The camera view's host: picks the camera and the picture size, holds the preview mode, and
 * hands each taken picture, with the finder's corners at that moment, to the picture callbacks.
 */
public class CameraHost implements com.commonsware.cwac.camera.CameraHost {
    private final Context context;
    /**
     * Insertion-ordered and free of duplicates: callbacks run in the order added, and adding one
     * twice has no effect.
     */
    private final Set<BasePictureCallback> pictureCallbacks = new LinkedHashSet<>();
    private CameraModule cameraModule = CameraModule.BACK;
    private CameraPreviewMode previewMode = CameraPreviewMode.FILL_IN;
    /**
     * Volatile, so a picture sees the list last set from any thread. Lists are replaced whole,
     * never changed in place here.
     */
    private volatile List<PointF> currentFinderRect = Collections.emptyList();
    private Camera.Size defaultPictureSize;
    private boolean autoFocusSound;
    private boolean shutterSound = true;
    /**
     * Created on the first successful focus with the sound on, then reused.
     */
    private MediaActionSound sound;

    public CameraHost(Context context) {
        this.context = context;
    }

    public synchronized void addPictureCallback(BasePictureCallback callback) {
        pictureCallbacks.add(callback);
    }

    public synchronized void removePictureCallback(BasePictureCallback callback) {
        pictureCallbacks.remove(callback);
    }

    public CameraModule getCameraModule() {
        return cameraModule;
    }

    /** Takes effect when the camera is next opened. */
    public void setCameraModule(CameraModule cameraModule) {
        this.cameraModule = cameraModule;
    }

    public CameraPreviewMode getPreviewMode() {
        return previewMode;
    }

    public void setPreviewMode(CameraPreviewMode previewMode) {
        this.previewMode = previewMode;
    }

    /** The finder's four corners as fractions of the frame, or an empty list without a finder. */
    public void setCurrentFinderRectF(List<PointF> finderRect) {
        currentFinderRect = finderRect;
    }

    public void setAutoFocusSound(boolean enabled) {
        autoFocusSound = enabled;
    }

    public void setShutterSound(boolean enabled) {
        shutterSound = enabled;
    }

    public void setDefaultPictureSize(Camera.Size size) {
        defaultPictureSize = size;
    }

    /** Nothing to keep: the view's own default preview size sizes the preview. */
    public void setDefaultPreviewSize(Camera.Size size) {
    }

    /** The first camera facing the chosen way, else camera 0. */
    @Override
    public int getCameraId() {
        int facing = cameraModule == CameraModule.BACK
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stops at the first match, so with two back cameras the lower id wins. It also falls back
        // to 0 when no camera is listed.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return 0;
    }

    @Override
    public DeviceProfile getDeviceProfile() {
        return DeviceProfile.getInstance(context);
    }

    /** The size set with setDefaultPictureSize, else the largest the camera offers. */
    @Override
    public Camera.Size getPictureSize(PictureTransaction xact, Camera.Parameters parameters) {
        if (defaultPictureSize != null) {
            return defaultPictureSize;
        }
        // Starting from the current size means the result is never smaller than it. Sizes are
        // compared by area, and ties keep the earlier one. For example, 4000x3000 (12,000,000)
        // beats 4608x2592 (11,943,936).
        Camera.Size largest = parameters.getPictureSize();
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
        }
        return largest;
    }

    /** Devices play the shutter sound only when a shutter callback is given. */
    @Override
    public Camera.ShutterCallback getShutterCallback() {
        // The lambda itself does nothing; only whether a callback is given matters.
        return shutterSound ? () -> { } : null;
    }

    @Override
    public boolean fillsView() {
        // Only FILL_IN fills the view; FIT_IN keeps the whole preview visible inside it.
        return previewMode == CameraPreviewMode.FILL_IN;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success && autoFocusSound) {
            if (sound == null) {
                sound = new MediaActionSound();
            }
            sound.play(MediaActionSound.FOCUS_COMPLETE);
        }
    }

    @Override
    public void onPictureTaken(PictureTransaction xact, byte[] image, int imageOrientation) {
        // Read once, so every callback of this picture gets the same finder even if it is set
        // again meanwhile.
        List<PointF> finderRect = currentFinderRect;
        List<BasePictureCallback> callbacks;
        // Copied under the lock and called outside it, so a callback may add or remove callbacks
        // without a ConcurrentModificationException.
        synchronized (this) {
            callbacks = new ArrayList<>(pictureCallbacks);
        }
        for (BasePictureCallback callback : callbacks) {
            callback.onPictureTakenInternal(image, imageOrientation, finderRect);
        }
    }
}
