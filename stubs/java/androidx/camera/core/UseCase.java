package androidx.camera.core;

import android.util.Size;

/**
 * Stand-in for CameraX's UseCase (CameraX is not served by the registries): what a bound camera
 * streams to. The stand-in sensor is landscape and offers every size: a use case gets its target
 * resolution (else 640x480) with the longer side across, turned upright by the image rotation.
 */
public abstract class UseCase {
    private final Size targetResolution;
    private volatile int targetRotation;
    volatile StandInCamera camera;

    UseCase(Size targetResolution, int targetRotation) {
        this.targetResolution = targetResolution;
        this.targetRotation = targetRotation;
    }

    public int getTargetRotation() {
        return targetRotation;
    }

    public void setTargetRotation(int rotation) {
        targetRotation = rotation;
    }

    /** Stand-in plumbing: ProcessCameraProvider binds the use case to a camera, or unbinds it (null). */
    public void bindToCamera(StandInCamera camera) {
        this.camera = camera;
        if (camera != null) onBound();
    }

    void onBound() {
    }

    Size resolution() {
        Size size = targetResolution;
        // Any target size is accepted here; CameraX picks among the camera's supported sizes.
        if (size == null || size.getWidth() <= 0 || size.getHeight() <= 0) size = new Size(640, 480);
        return new Size(Math.max(size.getWidth(), size.getHeight()), Math.min(size.getWidth(), size.getHeight()));
    }

    int rotationDegrees(StandInCamera camera) {
        return camera.getSensorRotationDegrees(targetRotation);
    }
}
