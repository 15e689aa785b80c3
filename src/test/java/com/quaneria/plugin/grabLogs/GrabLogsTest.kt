/*
 * Checks that the grab action filters the device log by level, writes the result to pdmobile.log
 * on external storage and offers that file through a chooser. Log lines go to the file named by
 * the LOGCAT_SOURCE environment variable. A FileProvider is registered under the package name plus
 * .provider so that the plugin can build a content URI.
 */
package com.quaneria.plugin.grabLogs

import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import io.gallero.sdk.R
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class GrabLogsTest {

    @After
    fun stopLogging() {
        // ShadowLog.stream is static, so closing and clearing it keeps later tests from writing
        // into the file.
        ShadowLog.stream?.close()
        ShadowLog.stream = null
    }

    @Test
    fun writesTheLogFileAndOffersItByMail() {
        // The device log that the logcat stand-in reads.
        ShadowLog.stream = PrintStream(File(System.getenv("LOGCAT_SOURCE")), "UTF-8")
        // With the level filter W, this warning line is kept and the debug line below is dropped.
        Log.w("Scanner", "page kept")
        Log.d("Scanner", "page dropped")
        // The host's part: its activity, and a FileProvider in its manifest.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val authority = "${activity.packageName}.provider"
        shadowOf(activity.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            this.authority = authority
            name = FileProvider::class.java.name
            packageName = activity.packageName
            metaData = Bundle().apply { putInt("android.support.FILE_PROVIDER_PATHS", R.xml.grablogs_paths) }
        })
        val answers = mutableListOf<String>()
        val plugin = GrabLogs().apply {
            cordova = object : CordovaInterface {
                override fun getActivity() = activity
                // Throwing here fails the test if grab uses the thread pool.
                override fun getThreadPool() = throw UnsupportedOperationException()
            }
        }

        assertTrue(plugin.execute("grab", JSONArray().put(JSONArray().put("W")), object : CallbackContext {
            override fun success(message: String) { answers += "success: $message" }
            override fun error(message: String) { answers += "error: $message" }
        }))

        // Exactly one answer is expected, and its text must match this spelling.
        assertEquals(listOf("success: SUCESS"), answers)
        val log = File(Environment.getExternalStorageDirectory(), "pdmobile.log")
        assertEquals(listOf("W/Scanner: page kept"), log.readLines())
        val uri = Uri.parse("content://$authority/logs/pdmobile.log")
        // The share intent arrives wrapped in a chooser, with the file's content URI as its
        // stream.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(uri, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra(Intent.EXTRA_STREAM))
    }
}
