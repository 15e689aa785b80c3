/*
 * Stores an already encoded picture in the draft pages repository and reports the resulting Page
 * through a Single, which runs the storage only when subscribed. Unlike the camera-frame path, the
 * bytes go to the repository unchanged. Each setting left out takes its value from
 * PageStorageProcessor.Configuration.DEFAULT().
 */
package io.gallero.sdk.ui.view.interactor

import android.graphics.RectF
import io.reactivex.Single
import io.gallero.sdk.core.contourdetector.PageAspectRatio
import io.gallero.sdk.persistence.DraftPagesRepository
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageStorageProcessor
import io.gallero.sdk.util.log.LoggerProvider
import java.io.IOException
import javax.inject.Inject

internal class SaveTakenPictureUseCase @Inject constructor(private val draftSnapRepository: DraftPagesRepository) {

    /**
     * The given picture is saved into the [DraftPagesRepository].
     */
    fun saveTakenPicture(image: ByteArray, imageOrientation: Int =
            PageStorageProcessor.Configuration.DEFAULT().imageOrientation,
                         imageScale: Float = PageStorageProcessor.Configuration.DEFAULT().imageScale,
                         requiredAspectRatios: List<PageAspectRatio> = PageStorageProcessor.Configuration.DEFAULT().requiredAspectRatios,
                         rectOfInterest: RectF = PageStorageProcessor.Configuration.DEFAULT().rectOfInterest,
                         documentImageSizeLimit: PageStorageProcessor.Configuration.Size =
                                 PageStorageProcessor.Configuration.DEFAULT().documentImageSizeLimit): Single<Page> {
        // As with the Flowable variants, a failure reaches the subscriber as an error.
        return Single.create { source ->
            try {
                // The Single succeeds with whatever Page the repository returns. An IOException is
                // logged and delivered as the error; any other exception is neither caught nor
                // logged here.
                source.onSuccess(draftSnapRepository.addTakenPicture(image, imageOrientation, imageScale,
                        requiredAspectRatios, rectOfInterest, documentImageSizeLimit))
            } catch (e: IOException) {
                LoggerProvider.getLogger().logException(e)
                source.onError(e)
            }
        }
    }
}
