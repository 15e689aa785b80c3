/*
 * Declares BitmapLruCache, whose one constructor takes an ActivityManager.
 */
package io.gallero.sdk.util.bitmap

import android.app.ActivityManager

class BitmapLruCache(activityManager: ActivityManager)
