/*
 * Wraps a SharedPreferences handle, which the SDK module supplies from the application defaults.
 */
package io.gallero.sdk.connectivity

import android.content.SharedPreferences

class BlobsStorage(private val preferences: SharedPreferences)
