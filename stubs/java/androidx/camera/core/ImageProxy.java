package androidx.camera.core;

import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * Stand-in for CameraX's ImageProxy (CameraX is not served by the registries): an image that the
 * camera stand-in hands out, with the members the SDK calls.
 */
public interface ImageProxy {
    Rect getCropRect();

    int getFormat();

    PlaneProxy[] getPlanes();

    interface PlaneProxy {
        int getRowStride();

        int getPixelStride();

        ByteBuffer getBuffer();
    }
}
