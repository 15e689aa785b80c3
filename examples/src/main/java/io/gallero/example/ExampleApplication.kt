package io.gallero.example

import android.app.Application
import io.gallero.sap.SdkLicenseInfo
import io.gallero.sdk.GalleroSDKInitializer

/**
 * Starts the SDK as an app does, once, when the app starts. An app with a licence key also calls
 * `.license(this, key)` on the initializer; without one, the SDK reports a failed licence status
 * and its screens end with their licence-invalid result.
 */
class ExampleApplication : Application() {

    /**
     * Read by ExampleActivity for its status line; only this class sets it.
     */
    lateinit var licenseInfo: SdkLicenseInfo
        private set

    override fun onCreate() {
        super.onCreate()
        // The options are set before initialize, whose returned licence info is kept above.
        licenseInfo = GalleroSDKInitializer()
            .withLogging(true)
            .prepareMRZBlobs(true)
            .initialize(this)
    }
}
