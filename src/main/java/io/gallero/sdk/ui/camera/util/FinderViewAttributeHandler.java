package io.gallero.sdk.ui.camera.util;

/** A camera view that names its finder overlay by view id (attribute finder_view_id). */
public interface FinderViewAttributeHandler {
    int getFinderViewId();
}
