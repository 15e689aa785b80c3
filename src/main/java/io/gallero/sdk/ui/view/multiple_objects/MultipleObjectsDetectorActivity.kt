/*
 * Hosts the multiple objects detector screen by lazily building the SDK UI dependency component
 * and handing its configuration map to a new MultipleObjectsDetectorFragment. newIntent copies
 * each camera configuration entry into a nested Bundle stored under one extra. parseActivityResult
 * turns the returned Page array back into a list. It gives an empty list when the intent or the
 * extra is null, and fails with a cast error on any element that is not a Page.
 */
package io.gallero.sdk.ui.view.multiple_objects

import android.content.Context
import android.content.Intent
import android.os.Bundle

import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.multiple_objects.configuration.MultipleObjectsDetectorConfiguration

import java.io.Serializable

/**
 * Standard implementation of Multiple Objects Detector Activity which uses [MultipleObjectsDetectorFragment] for actual work.
 * You can just extend from the base [BaseMultipleObjectsDetectorActivity] class.
 */
class MultipleObjectsDetectorActivity : BaseMultipleObjectsDetectorActivity(),
        HasComponent<SDKUIComponent> {

    /**
     * Built on first access and then reused, so getComponent returns the same component for the
     * life of this activity.
     */
    private val sdkUIComponent: SDKUIComponent by lazy {
        DaggerSDKUIComponent.builder()
                .rXModule(RXModule())
                .sdkComponent(GalleroSDK(application).sdkComponent)
                .build()
    }

    override fun getComponent(): SDKUIComponent = sdkUIComponent

    override fun createFragment(scannerConfiguration: Map<String, Serializable>): BaseMultipleObjectsDetectorFragment =
            MultipleObjectsDetectorFragment.newInstance(scannerConfiguration)

    companion object {
        private const val MULTIPLE_OBJECTS_DETECTOR_CUSTOM_CONFIGURATION = "MULTIPLE_OBJECTS_DETECTOR_CUSTOM_CONFIGURATION"
        private const val SNAPPED_OBJECTS_EXTRA = "SNAPPED_OBJECTS_EXTRA"
        const val RESULT_LICENSE_INVALID = 502

        /** Factory method to create new instance of Multiple Objects Detector Activity Intent. */
        @JvmStatic
        fun newIntent(context: Context,
                      multipleObjectsDetectorConfiguration: MultipleObjectsDetectorConfiguration): Intent =
                Intent(context, MultipleObjectsDetectorActivity::class.java).also {
                    // The entries go into their own Bundle, so an empty configuration still yields
                    // an empty Bundle under the extra key.
                    val bundle = Bundle()
                    for ((key, value) in multipleObjectsDetectorConfiguration.cameraConfiguration) {
                        bundle.putSerializable(key, value)
                    }
                    it.putExtra(MULTIPLE_OBJECTS_DETECTOR_CUSTOM_CONFIGURATION, bundle)
                }

        /** Factory method to get scanned pages from completed Multiple Objects Detector Activity Result. */
        @JvmStatic
        fun parseActivityResult(data: Intent?): List<Page> =
                data?.getParcelableArrayExtra(SNAPPED_OBJECTS_EXTRA)?.map { o -> o as Page }?.toList().orEmpty()
    }
}
