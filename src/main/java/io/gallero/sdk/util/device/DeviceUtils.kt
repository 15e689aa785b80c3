/*
 * Declares DeviceUtils, which Dagger can build from a Context.
 */
package io.gallero.sdk.util.device

import android.content.Context
import javax.inject.Inject

class DeviceUtils @Inject constructor(context: Context)
