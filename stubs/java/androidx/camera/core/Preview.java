package androidx.camera.core;

import android.util.Size;

/** Stand-in for CameraX's Preview: the use case that streams the picture to a preview surface. */
public final class Preview extends UseCase {
    /** Shows the stream of the given resolution (the stand-in's form of a surface request). */
    public interface SurfaceProvider {
        void onSurfaceRequested(Size resolution);
    }

    private SurfaceProvider surfaceProvider;

    private Preview(Size targetResolution, int targetRotation) {
        super(targetResolution, targetRotation);
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        onBound();
    }

    @Override
    void onBound() {
        // Calls the provider on the caller's thread; CameraX uses the main-thread executor.
        if (camera != null && surfaceProvider != null) surfaceProvider.onSurfaceRequested(resolution());
    }

    /** The streamed resolution while bound, else null. */
    public Size getAttachedSurfaceResolution() {
        return camera == null ? null : resolution();
    }

    public static final class Builder {
        private Size targetResolution;
        private int targetRotation;

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public Preview build() {
            return new Preview(targetResolution, targetRotation);
        }
    }
}
