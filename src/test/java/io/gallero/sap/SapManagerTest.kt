/*
 * Drives the licence manager singleton from a stored key through a feature check, the status query
 * and a silent check, recording what reaches the app's error handler. The test loads the native
 * libraries and stores the key before it initializes the manager, then reaches the manager only
 * through the singleton.
 */
package io.gallero.sap

import android.preference.PreferenceManager
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.testing.NativeLibraries
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SapManagerTest {

    @Test
    fun licenceCheckRefusesAndTellsTheAppHandler() {
        NativeLibraries.load()
        val app = RuntimeEnvironment.getApplication()
        // The key is written with commit, which is synchronous, so it is in the preferences before
        // the manager is initialized on the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("GALLERO_SDK_LICENSE_KEY", "any-key").commit()
        SapSingleton.initializeSapManager(app)
        val sapManager = SapSingleton.getInstance()
        val errors = mutableListOf<Pair<Status, SdkFeature>>()
        // Every report the handler gets is kept as a status and feature pair, so the count and
        // content of reports can both be checked.
        sapManager.setLicenceErrorHandler { status, feature -> errors += status to feature }

        assertFalse(sapManager.checkLicenseStatus(SdkFeature.Barcode))
        // The refused check reports exactly once, with the not-set status and the feature that was
        // asked for.
        assertEquals(listOf(Status.StatusFailureNotSet to SdkFeature.Barcode), errors)

        val info = sapManager.licenseStatus
        assertFalse(info.isValid)
        assertNull(info.expirationDate)
        assertFalse(sapManager.isLicenseActive)

        // The silent check refuses too, without telling the handler.
        assertFalse(sapManager.checkLicenseStatusSilently(SdkFeature.NoSdkFeature))
        // The size is still 1 after the silent check.
        assertEquals(1, errors.size)
    }
}
