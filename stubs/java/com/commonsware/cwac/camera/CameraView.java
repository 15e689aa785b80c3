/*
 * The preview runs at the default preview size or, if none is set, at the supported size with the
 * largest area. The TextureView is centred and scaled to cover or fit the view, as the host's
 * fillsView chooses. A picture's rotation comes from the sensed device orientation, rounded to the
 * nearest 90 degrees, unless the picture is locked or no reading has arrived yet; then the screen
 * rotation is used.
 */
package com.commonsware.cwac.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Stand-in for cwac-camera's CameraView (the library is not served by the registries): a
 * ViewGroup that drives android.hardware.Camera and shows its preview in a TextureView. It opens
 * the camera of its {@link CameraHost} on onResume and releases it on onPause; the preview starts
 * once the camera is open and the TextureView has its surface. The methods without "Sync" hand
 * their work to the main thread, the camera's thread here; the "Sync" ones run at once.
 */
public class CameraView extends ViewGroup implements Camera.AutoFocusCallback {
    private static final String TAG = "CameraView";

    private final Handler cameraHandler = new Handler(Looper.getMainLooper());
    private final TextureView textureView;
    private final PreviewStrategy previewStrategy;
    private final OrientationEventListener orientationListener;
    private CameraHost host;
    private Camera camera;
    private SurfaceTexture surface;
    private boolean inPreview;
    private Camera.Size previewSize;
    private Camera.Size defaultPictureSize;
    private Camera.Size defaultPreviewSize;
    private int displayOrientation;
    private int deviceOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private int lockedRotation = -1;
    private boolean lockPicture;

    public CameraView(Context context) {
        super(context);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
                surface = st;
                if (camera != null) {
                    cameraHandler.post(CameraView.this::previewReady);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                stopPreviewNow();
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture st) {
            }
        });
        addView(textureView);
        previewStrategy = () -> textureView;
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    deviceOrientation = ((orientation + 45) / 90 * 90) % 360;
                }
            }
        };
    }

    public CameraHost getCameraHost() {
        return host;
    }

    public void setCameraHost(CameraHost host) {
        this.host = host;
    }

    protected PreviewStrategy getPreviewStrategy() {
        return previewStrategy;
    }

    public void onResume() {
        if (camera == null) {
            try {
                camera = Camera.open(host.getCameraId());
            } catch (RuntimeException e) {
                Log.e(TAG, "Could not open the camera", e);
                return;
            }
            displayOrientation = computeDisplayOrientation();
            camera.setDisplayOrientation(displayOrientation);
            onCameraOpen(camera);
        }
        orientationListener.enable();
        if (surface != null) {
            cameraHandler.post(this::previewReady);
        }
    }

    public void onPause() {
        orientationListener.disable();
        if (camera != null) {
            stopPreviewNow();
            camera.release();
            camera = null;
        }
    }

    /** Called once the camera is open, before the preview starts. */
    public void onCameraOpen(Camera camera) {
    }

    /** Sizes the preview for the open camera and starts it. */
    private void previewReady() {
        if (camera == null || surface == null || inPreview) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        previewSize = defaultPreviewSize;
        if (previewSize == null) {
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (previewSize == null || size.width * size.height > previewSize.width * previewSize.height) {
                    previewSize = size;
                }
            }
        }
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        if (defaultPictureSize != null) {
            parameters.setPictureSize(defaultPictureSize.width, defaultPictureSize.height);
        }
        camera.setParameters(parameters);
        requestLayout();
        startPreview();
    }

    public void startPreview() {
        cameraHandler.post(this::startPreviewSync);
    }

    public void startPreviewSync() {
        if (camera == null || surface == null || inPreview) {
            return;
        }
        try {
            camera.setPreviewTexture(surface);
        } catch (IOException e) {
            Log.e(TAG, "Could not show the preview", e);
            return;
        }
        camera.startPreview();
        inPreview = true;
    }

    public void stopPreview() {
        cameraHandler.post(this::stopPreviewNow);
    }

    private void stopPreviewNow() {
        if (camera != null && inPreview) {
            camera.stopPreview();
        }
        inPreview = false;
    }

    /** The parameters of the open camera (a copy to change and set back), or null. */
    public Camera.Parameters getCameraParameters() {
        return camera == null ? null : camera.getParameters();
    }

    public void setCameraParameters(Camera.Parameters parameters) {
        cameraHandler.post(() -> setCameraParametersSync(parameters));
    }

    public void setCameraParametersSync(Camera.Parameters parameters) {
        if (camera != null && parameters != null) {
            camera.setParameters(parameters);
        }
    }

    /** The size of the running preview's frames, or null before it is chosen. */
    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public void setDefaultPictureSize(Camera.Size size) {
        defaultPictureSize = size;
    }

    public void setDefaultPreviewSize(Camera.Size size) {
        defaultPreviewSize = size;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        cameraHandler.post(() -> setPreviewCallbackSync(callback));
    }

    /** Frames go to the callback in the buffers given by addPreviewCallbackBuffer. */
    public void setPreviewCallbackSync(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(callback);
        }
    }

    public void addPreviewCallbackBuffer(byte[] buffer) {
        cameraHandler.post(() -> addPreviewCallbackBufferSync(buffer));
    }

    public void addPreviewCallbackBufferSync(byte[] buffer) {
        if (camera != null) {
            camera.addCallbackBuffer(buffer);
        }
    }

    public void setFlashMode(String flashMode) {
        Camera.Parameters parameters = getCameraParameters();
        if (parameters != null) {
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
    }

    public boolean isAutoFocusAvailable() {
        return camera != null && inPreview;
    }

    public void autoFocus() {
        if (camera != null && inPreview) {
            camera.autoFocus(this);
        }
    }

    public void cancelAutoFocus() {
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (host != null) {
            host.onAutoFocus(success, camera);
        }
    }

    /**
     * Takes a picture with the running preview, which stops it; the host gets the JPEG bytes.
     *
     * @throws IllegalStateException when no preview runs
     */
    public void takePicture(PictureTransaction xact) {
        if (camera == null || !inPreview) {
            throw new IllegalStateException("No preview is running");
        }
        Camera.Parameters parameters = camera.getParameters();
        if (xact.flashMode != null) {
            parameters.setFlashMode(xact.flashMode);
            camera.setParameters(parameters);
        }
        int orientation = computePictureOrientation();
        inPreview = false;
        camera.takePicture(xact.host.getShutterCallback(), null, (data, cam) -> {
            if (xact.needByteArray) {
                xact.host.onPictureTaken(xact, data, orientation);
            }
            if (!xact.singleShot) {
                startPreview();
            }
        });
    }

    public void lockToPortrait(boolean lockPicture) {
        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, 0, lockPicture);
    }

    public void lockToLandscape(boolean lockPicture) {
        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 90, lockPicture);
    }

    public void unlockOrientation() {
        lockOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, -1, false);
    }

    private void lockOrientation(int requested, int rotation, boolean lockPicture) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(requested);
        }
        lockedRotation = rotation;
        this.lockPicture = lockPicture;
        if (camera != null) {
            displayOrientation = computeDisplayOrientation();
            camera.setDisplayOrientation(displayOrientation);
        }
    }

    /** The screen's turn counter-clockwise from its natural orientation, in degrees. */
    private int screenRotation() {
        if (lockedRotation >= 0) {
            return lockedRotation;
        }
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    private Camera.CameraInfo cameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(host.getCameraId(), info);
        return info;
    }

    /** The clockwise turn that shows the camera's frames upright on the screen. */
    private int computeDisplayOrientation() {
        Camera.CameraInfo info = cameraInfo();
        int degrees = screenRotation();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The clockwise turn that shows a picture upright: taken from how the device is held, or from
     * the locked orientation when the picture is locked too.
     */
    private int computePictureOrientation() {
        Camera.CameraInfo info = cameraInfo();
        int device = lockPicture || deviceOrientation == OrientationEventListener.ORIENTATION_UNKNOWN
                ? (360 - screenRotation()) % 360 : deviceOrientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - device + 360) % 360;
        }
        return (info.orientation + device) % 360;
    }

    /** Where the preview widget goes: centred, fitting in the view or covering it. */
    private Rect previewBounds(int width, int height) {
        if (previewSize == null || host == null) {
            return new Rect(0, 0, width, height);
        }
        boolean turned = displayOrientation % 180 != 0;
        int previewWidth = turned ? previewSize.height : previewSize.width;
        int previewHeight = turned ? previewSize.width : previewSize.height;
        float widthScale = width / (float) previewWidth;
        float heightScale = height / (float) previewHeight;
        float scale = host.fillsView() ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
        int shownWidth = Math.round(previewWidth * scale);
        int shownHeight = Math.round(previewHeight * scale);
        int left = (width - shownWidth) / 2;
        int top = (height - shownHeight) / 2;
        return new Rect(left, top, left + shownWidth, top + shownHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        Rect bounds = previewBounds(width, height);
        textureView.measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Rect bounds = previewBounds(right - left, bottom - top);
        textureView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }
}
