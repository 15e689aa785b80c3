/*
 * Unlike CameraX, the capture mode and the IO executor change nothing here, and a capture while
 * unbound or before the lifecycle is started fails at once through onError, carrying only a
 * message.
 */
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

/**
 * Stand-in for CameraX's ImageCapture: takes a picture with the bound camera, a blank JPEG of the
 * use case's resolution, delivered on the given executor.
 */
public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    private ImageCapture(Size targetResolution, int targetRotation) {
        super(targetResolution, targetRotation);
    }

    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        StandInCamera camera = this.camera;
        if (camera == null || !camera.isOpen()) {
            executor.execute(() -> callback.onError(new ImageCaptureException("The camera is not open")));
            return;
        }
        Size size = resolution();
        int rotation = rotationDegrees(camera);
        executor.execute(() -> callback.onCaptureSuccess(BlankImage.jpeg(size.getWidth(), size.getHeight(), rotation)));
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
            image.close();
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class Builder {
        private Size targetResolution;
        private int targetRotation;

        /** Accepted: the stand-in's captures are immediate. */
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        /** Accepted: the stand-in writes no files. */
        public Builder setIoExecutor(Executor executor) {
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(targetResolution, targetRotation);
        }
    }
}
