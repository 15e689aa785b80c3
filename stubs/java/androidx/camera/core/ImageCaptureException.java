package androidx.camera.core;

/** Stand-in for CameraX's ImageCaptureException: a capture that failed. */
public class ImageCaptureException extends Exception {
    /**
     * Has no error code here; CameraX's has one, read with getImageCaptureError.
     */
    public ImageCaptureException(String message) {
        super(message);
    }
}
