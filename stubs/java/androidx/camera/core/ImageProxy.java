package androidx.camera.core;

import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * Stand-in for CameraX's ImageProxy (CameraX is not served by the registries): an image that the
 * camera stand-in hands out, with the members the SDK calls. Closing it hands it back to the camera.
 */
public interface ImageProxy extends AutoCloseable {
    Rect getCropRect();

    int getFormat();

    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    ImageInfo getImageInfo();

    @Override
    void close();

    interface PlaneProxy {
        int getRowStride();

        int getPixelStride();

        ByteBuffer getBuffer();
    }
}
