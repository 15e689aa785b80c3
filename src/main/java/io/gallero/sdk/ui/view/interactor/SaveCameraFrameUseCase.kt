/*
 * Turns a raw NV21 camera preview frame into a JPEG and hands it, with orientation, scale,
 * aspect-ratio, region and size-limit settings, to the draft pages repository, which returns the
 * stored Page. The Flowable emits that one Page and completes, running the conversion and storage
 * only when subscribed. Each setting left out falls back to the matching field of
 * PageStorageProcessor.Configuration.DEFAULT().
 */
package io.gallero.sdk.ui.view.interactor

import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.YuvImage
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.gallero.sdk.core.contourdetector.PageAspectRatio
import io.gallero.sdk.persistence.DraftPagesRepository
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.util.log.LoggerProvider
import java.io.ByteArrayOutputStream
import java.io.IOException
import javax.inject.Inject

internal class SaveCameraFrameUseCase @Inject constructor(private val draftSnapRepository: DraftPagesRepository) {

    /**
     * The camera preview frame (NV21 image) is converted to a RGB jpeg and saved into the [DraftPagesRepository]
     */
    fun saveCameraFrame(nv21Image: ByteArray, imageWidth: Int, imageHeight: Int, imageOrientation: Int =
            PageStorageProcessor.Configuration.DEFAULT().imageOrientation, imageScale: Float =
            PageStorageProcessor.Configuration.DEFAULT().imageScale, requiredAspectRatios: List<PageAspectRatio> =
            PageStorageProcessor.Configuration.DEFAULT().requiredAspectRatios, rectOfInterest: RectF =
             PageStorageProcessor.Configuration.DEFAULT().rectOfInterest, documentImageSizeLimit: PageStorageProcessor.
              Configuration.Size = PageStorageProcessor.Configuration.DEFAULT().documentImageSizeLimit): Flowable<Page> {
        return Flowable.create({ source ->
            try {
                // The conversion runs before the repository call, so the repository receives JPEG
                // bytes rather than NV21. Only an IOException is caught here and turned into the
                // stream's error.
                source.onNext(draftSnapRepository.addTakenPicture(convertNV21ToJPEG(nv21Image, imageWidth, imageHeight),
                        imageOrientation, imageScale, requiredAspectRatios, rectOfInterest, documentImageSizeLimit))
            } catch (e: IOException) {
                LoggerProvider.getLogger().logException(e)
                source.onError(e)
                return@create
            }
            source.onComplete()
        }, BackpressureStrategy.DROP)
    }

    /**
     * nv21Image must hold width*height luma bytes plus half as many interleaved chroma bytes, so a
     * 640x480 frame needs 460800 bytes. The null strides let YuvImage derive row strides from the
     * width, and the Rect covers the whole frame at quality 100.
     */
    private fun convertNV21ToJPEG(nv21Image: ByteArray, imageWidth: Int, imageHeight: Int) =
            ByteArrayOutputStream().use { byteArrayOutputStream ->
                YuvImage(nv21Image, ImageFormat.NV21,
                        imageWidth, imageHeight, null).compressToJpeg(Rect(0, 0, imageWidth, imageHeight), 100, byteArrayOutputStream)
                byteArrayOutputStream.toByteArray()
            }
}
