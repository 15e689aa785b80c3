package io.gallero.sdk.ui.view.interactor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import io.reactivex.Flowable
import javax.inject.Inject

/** Tells whether the app holds the camera permission, checked anew on each subscription. */
class CheckCameraPermissionUseCase @Inject constructor(private val context: Context) {

    /**
     * Emits one value and completes. Subscribing again checks again, for example after the user
     * returns from settings.
     */
    fun checkCameraPermission(): Flowable<Boolean> = Flowable.fromCallable {
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }
}
