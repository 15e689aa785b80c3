/*
 * Hosts the MRZ scanner screen and supplies a dependency-injection component that is built on
 * first use from the SDK's component. newIntent flattens the configuration map into a Bundle
 * stored under CUSTOM_CONFIGURATION. createFragment receives the configuration back as a map and
 * builds the camera fragment from it.
 */
package io.gallero.sdk.ui.view.mrz

import android.content.Context
import android.content.Intent
import android.os.Bundle
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.mrz.configuration.MRZScannerConfiguration
import java.io.Serializable

class MRZScannerActivity : BaseMRZScannerActivity(), HasComponent<SDKUIComponent> {

  companion object {
    private const val CUSTOM_CONFIGURATION = "CUSTOM_CONFIGURATION"

    @JvmField val EXTRACTED_FIELDS_EXTRA = "extractedFields"

    @JvmField val RESULT_LICENSE_INVALID = 501

    /**
     * Convenience method for creation of a properly configured `Intent` for this Activity.
     */
    @JvmStatic
    fun newIntent(context: Context, scannerConfiguration: MRZScannerConfiguration): Intent =
        Intent(context, MRZScannerActivity::class.java).apply {
          val bundle = Bundle()
          // Each entry is stored under its own key as a Serializable.
          for ((name, value) in scannerConfiguration.mrzCameraConfiguration) {
            bundle.putSerializable(name, value)
          }
          putExtra(CUSTOM_CONFIGURATION, bundle)
        }
  }

  /**
   * Built lazily, so the application object is already available when it is first requested.
   */
  private val sdkUIComponent: SDKUIComponent by lazy {
    DaggerSDKUIComponent.builder()
        .rXModule(RXModule())
        .sdkComponent(GalleroSDK(application).getSdkComponent())
        .build()
  }

  override fun getComponent(): SDKUIComponent = sdkUIComponent

  override fun createFragment(scannerConfiguration: Map<String, Serializable>): BaseMRZCameraFragment =
      MRZCameraFragment.newInstance(scannerConfiguration)
}
