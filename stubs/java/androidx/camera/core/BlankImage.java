/*
 * Builds blank YUV or JPEG images for the camera code under test. close only runs the given action
 * (none for a JPEG) and releases nothing, unlike a CameraX ImageProxy from the camera, whose close
 * closes the underlying image.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Part of the CameraX stand-in, standing in for the camera device's output: a blank (black) image,
 * as YUV_420_888 planes or as a JPEG, that runs a given action when it is closed.
 */
final class BlankImage implements ImageProxy, ImageInfo {
    private final int format, width, height, rotationDegrees;
    private final PlaneProxy[] planes;
    private final Runnable onClose;

    private BlankImage(int format, int width, int height, int rotationDegrees, PlaneProxy[] planes, Runnable onClose) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.planes = planes;
        this.onClose = onClose;
    }

    /** Y plane of zeros, U and V planes of 128 at half resolution, one byte per sample. */
    static BlankImage yuv(int width, int height, int rotationDegrees, Runnable onClose) {
        int cw = (width + 1) / 2, ch = (height + 1) / 2;
        byte[] chroma = new byte[cw * ch];
        Arrays.fill(chroma, (byte) 128);
        return new BlankImage(ImageFormat.YUV_420_888, width, height, rotationDegrees, new PlaneProxy[] {
            plane(new byte[width * height], width, 1), plane(chroma, cw, 1), plane(chroma.clone(), cw, 1)
        }, onClose);
    }

    static BlankImage jpeg(int width, int height, int rotationDegrees) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        bitmap.recycle();
        return new BlankImage(ImageFormat.JPEG, width, height, rotationDegrees,
            new PlaneProxy[] {plane(out.toByteArray(), 0, 0)}, null);
    }

    private static PlaneProxy plane(byte[] bytes, int rowStride, int pixelStride) {
        return new PlaneProxy() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return pixelStride; }
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(bytes); }
        };
    }

    @Override public Rect getCropRect() { return new Rect(0, 0, width, height); }
    @Override public int getFormat() { return format; }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public PlaneProxy[] getPlanes() { return planes; }
    @Override public ImageInfo getImageInfo() { return this; }
    @Override public int getRotationDegrees() { return rotationDegrees; }

    @Override
    public void close() {
        if (onClose != null) onClose.run();
    }
}
