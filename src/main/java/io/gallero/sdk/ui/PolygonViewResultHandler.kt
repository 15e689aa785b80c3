/*
 * Passes successful contour-detection frames to the PolygonView by posting a DetectedFrameUpdate
 * to the view's thread.
 */
package io.gallero.sdk.ui

import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler

internal class PolygonViewResultHandler(
    val polygonView: PolygonView
) : ContourDetectorFrameHandler.ResultHandler {
    /**
     * Failed results are dropped, and the method returns false for every result.
     */
    override fun handle(result: FrameHandlerResult<ContourDetectorFrameHandler.DetectedFrame, SdkLicenseError>): Boolean {
        if (result is FrameHandlerResult.Success) {
            val detectedFrame: ContourDetectorFrameHandler.DetectedFrame = result.value
            polygonView.post(DetectedFrameUpdate(this, detectedFrame))
        }
        return false
    }
}
