package io.gallero.sdk.persistence

import android.graphics.PointF
import android.os.Parcelable
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.util.PolygonHelper
import java.io.Serializable
import java.util.UUID
import kotlinx.parcelize.Parcelize

/**
 * A page stored by [PageStorageProcessor]: its files live in the page directory named by [pageId].
 * [polygon] is the document outline in the original image, as fractions of its width and height.
 */
@Parcelize
data class Page(
    val pageId: String = UUID.randomUUID().toString(),
    val polygon: List<PointF> = PolygonHelper.getFullPolygon(),
    val detectionResult: DetectionResult = DetectionResult.ERROR_NOTHING_DETECTED,
    val documentImageSizeLimit: Size = Size()
) : Parcelable, Serializable {

    /** Int.MAX_VALUE in a dimension means no limit. */
    @Parcelize
    data class Size(val width: Int = Int.MAX_VALUE, val height: Int = Int.MAX_VALUE) : Parcelable, Serializable
}
