package com.commonsware.cwac.camera;

/**
 * Stand-in for cwac-camera's PictureTransaction: the settings of one picture, handed to
 * {@link CameraView#takePicture(PictureTransaction)}. This stand-in delivers JPEG bytes only.
 */
public class PictureTransaction {
    final CameraHost host;
    boolean needBitmap;
    boolean needByteArray = true;
    boolean singleShot;
    String flashMode;

    public PictureTransaction(CameraHost host) {
        this.host = host;
    }

    public PictureTransaction needBitmap(boolean needBitmap) {
        // Not read here; the library then also delivers a Bitmap.
        this.needBitmap = needBitmap;
        return this;
    }

    public PictureTransaction needByteArray(boolean needByteArray) {
        this.needByteArray = needByteArray;
        return this;
    }

    /** Single-shot leaves the preview stopped after the picture; else it restarts. */
    public PictureTransaction useSingleShotMode(boolean singleShot) {
        this.singleShot = singleShot;
        return this;
    }

    public PictureTransaction flashMode(String flashMode) {
        this.flashMode = flashMode;
        return this;
    }
}
