package io.gallero.sdk.ui

import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler

/** Shows a detected frame's polygon in the handler's PolygonView; run on the view's thread. */
internal class DetectedFrameUpdate(
    private val handler: PolygonViewResultHandler,
    private val detectedFrame: ContourDetectorFrameHandler.DetectedFrame
) : Runnable {
    override fun run() {
        // All three values come from the one frame, so the result, orientation and polygon always
        // match.
        handler.polygonView.updatePolygon(detectedFrame.detectionResult, detectedFrame.frameOrientation, detectedFrame.polygon)
    }
}
