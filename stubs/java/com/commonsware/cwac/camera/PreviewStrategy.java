package com.commonsware.cwac.camera;

import android.view.View;

/** Stand-in for cwac-camera's preview strategy: the widget that shows the preview. */
public interface PreviewStrategy {
    View getWidget();
}
