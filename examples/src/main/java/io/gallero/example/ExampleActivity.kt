/*
 * Builds a vertical screen in code: a licence status line, one button per SDK screen, two buttons
 * that run Cordova plugin actions, and a result line at the bottom. Each screen is stored as a
 * named intent factory, and its position in that ordered map is its request code. onActivityResult
 * maps the request code back to the title and prints the result code and every returned extra. The
 * activity serves as the plugins' CordovaInterface, giving them itself and a thread pool, and
 * their callbacks write to the result line.
 */
package io.gallero.example

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.quaneria.CordovaHTTP.CordovaHttpPlugin
import com.quaneria.plugin.grabLogs.GrabLogs
import io.gallero.sdk.ui.view.generictext.TextDataScannerActivity
import io.gallero.sdk.ui.view.generictext.configuration.TextDataScannerConfiguration
import io.gallero.sdk.ui.view.generictext.entity.TextDataScannerStep
import io.gallero.sdk.ui.view.idcard.IdCardScannerActivity
import io.gallero.sdk.ui.view.idcard.configuration.IdCardScannerConfiguration
import io.gallero.sdk.ui.view.hic.HealthInsuranceCardScannerActivity
import io.gallero.sdk.ui.view.hic.configuration.HealthInsuranceCardScannerConfiguration
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.view.camera.DocumentScannerActivity
import io.gallero.sdk.ui.view.camera.configuration.DocumentScannerConfiguration
import io.gallero.sdk.ui.view.edit.CroppingActivity
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfiguration
import io.gallero.sdk.barcode.entity.BarcodeFormat
import io.gallero.sdk.ui.entity.workflow.ScanBarCodeWorkflowStep
import io.gallero.sdk.ui.entity.workflow.ScanDocumentPageWorkflowStep
import io.gallero.sdk.ui.entity.workflow.Workflow
import io.gallero.sdk.ui.view.workflow.WorkflowScannerActivity
import io.gallero.sdk.ui.view.workflow.configuration.WorkflowScannerConfiguration
import io.gallero.sdk.ui.view.mrz.MRZScannerActivity
import io.gallero.sdk.ui.view.mrz.configuration.MRZScannerConfiguration
import io.gallero.sdk.ui.view.multiple_objects.MultipleObjectsDetectorActivity
import io.gallero.sdk.ui.view.multiple_objects.configuration.MultipleObjectsDetectorConfiguration
import io.gallero.sdk.ui.view.nfc.NfcPassportActivity
import io.gallero.sdk.ui.view.nfc.configuration.NfcPassportConfiguration
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Shows the SDK's licence status, opens the SDK's screens and shows what each one gives back. It
 * also hosts the two Cordova plugins as a Cordova app's activity does; the HTTP plugin posts to the
 * address in the launch intent's "postUrl".
 */
class ExampleActivity : AppCompatActivity(), CordovaInterface {

    /**
     * Handed to the plugins through getThreadPool; a cached pool starts a new thread whenever none
     * is idle.
     */
    private val threadPool = Executors.newCachedThreadPool()

    lateinit var statusView: TextView
    lateinit var resultView: TextView
    /**
     * linkedMapOf keeps insertion order, which sets both the button order and the request codes
     * that onActivityResult relies on. The factories run only on a click, so each press builds a
     * fresh Intent.
     */
    private val screens = linkedMapOf<String, () -> Intent>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val info = (application as ExampleApplication).licenseInfo
        // Inserted first, so this gets request code 0. Then Text 1, ID 2, Health 3, Barcode 4,
        // Document 5, Cropping 6, MRZ 7, Multiple 8 and NFC 9, whatever views are added between
        // the insertions.
        screens["Workflow scanner"] = {
            WorkflowScannerActivity.newIntent(this, Workflow(listOf(
                ScanBarCodeWorkflowStep("QR code", "Scan the QR code", listOf(BarcodeFormat.QR_CODE)),
                ScanDocumentPageWorkflowStep("Document", "Take a picture of the page")
            )), WorkflowScannerConfiguration())
        }
        statusView = TextView(this).apply {
            // The expiry part is appended only when the licence info carries a date; a null date
            // adds nothing.
            text = "Licence: ${info.status}" + (info.expirationDate?.let { ", expires $it" } ?: "")
        }
        layout.addView(statusView)
        screens["Text data scanner"] = {
            TextDataScannerActivity.newIntent(this, TextDataScannerConfiguration(), TextDataScannerStep("Hold the text inside the frame"))
        }
        screens["ID card scanner"] = { IdCardScannerActivity.newIntent(this, IdCardScannerConfiguration()) }
        screens["Health insurance card scanner"] = {
            HealthInsuranceCardScannerActivity.newIntent(this, HealthInsuranceCardScannerConfiguration())
        }
        // Opens the app's own host activity instead of an SDK intent; its result still returns
        // under request code 4.
        screens["Barcode scanner"] = { Intent(this, BarcodeScannerHostActivity::class.java) }
        screens["Document scanner"] = { DocumentScannerActivity.newIntent(this, DocumentScannerConfiguration()) }
        // samplePage runs inside the factory, so a new picture is stored in page storage on every
        // press of this button.
        screens["Cropping"] = { CroppingActivity.newIntent(this, CroppingConfiguration().apply { setPage(samplePage()) }) }
        screens["MRZ scanner"] = { MRZScannerActivity.newIntent(this, MRZScannerConfiguration()) }
        // The title is a constant so that onActivityResult can recognise this screen's result and
        // parse its pages.
        screens[MULTIPLE_OBJECTS] = { MultipleObjectsDetectorActivity.newIntent(this, MultipleObjectsDetectorConfiguration()) }
        screens["NFC passport reader"] = { NfcPassportActivity.newIntent(this, NfcPassportConfiguration()) }
        // The entry's index becomes the request code and the factory is destructured as intent, to
        // be invoked at click time.
        screens.entries.forEachIndexed { requestCode, (title, intent) ->
            layout.addView(Button(this).apply {
                text = title
                // Qualified because inside apply the plain this is the Button.
                setOnClickListener { this@ExampleActivity.startActivityForResult(intent(), requestCode) }
            })
        }
        // The argument lambda runs on each click, so the "postUrl" extra is read from the launch
        // intent at that moment.
        layout.plugin("Cordova HTTP post", CordovaHttpPlugin(), "post") {
            JSONArray(listOf(intent.getStringExtra("postUrl"), "{\"page\": 1}", JSONObject(), "secret", "page"))
        }
        layout.plugin("Cordova grab logs", GrabLogs(), "grabLogs") { JSONArray().put(JSONArray(listOf("W"))) }
        resultView = TextView(this)
        layout.addView(resultView)
        setContentView(layout)
    }

    /** A page stored from a drawn picture: a light sheet on a dark table. */
    private fun samplePage(): Page {
        val picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
        Canvas(picture).drawRect(100f, 60f, 300f, 240f, Paint().apply { color = Color.WHITE })
        return Page(GalleroSDK(this).sdkComponent.providePageFileStorage().add(picture))
    }

    /**
     * An extension on the layout, so addView and context refer to it. Each click runs the action
     * with freshly built args, and both callbacks prefix the button title before passing the text
     * to show.
     */
    private fun LinearLayout.plugin(title: String, plugin: CordovaPlugin, action: String, args: () -> JSONArray) {
        // Assigned when the button is made, before any click can reach execute.
        plugin.cordova = this@ExampleActivity
        addView(Button(context).apply {
            text = title
            setOnClickListener {
                plugin.execute(action, args(), object : CallbackContext {
                    override fun success(message: String) = show("$title: success $message")
                    override fun error(message: String) = show("$title: error $message")
                })
            }
        })
    }

    /**
     * Callbacks may arrive on any thread. runOnUiThread posts the update to the main thread, or
     * runs it at once if already there.
     */
    private fun show(text: String) = runOnUiThread { resultView.text = text }

    override fun getActivity() = this

    override fun getThreadPool(): ExecutorService = threadPool

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Maps the request code back to its title by map position. A code outside 0 to 9 returns
        // before resultView is touched.
        val title = screens.keys.elementAtOrNull(requestCode) ?: return
        // Each extra is appended as key=value after a space. With no data or no extras, the line
        // ends at the code, e.g. a cancelled MRZ screen shows "MRZ scanner: result 0".
        resultView.text = "$title: result $resultCode" + (data?.extras?.keySet()?.joinToString(prefix = " ", transform = { key -> "$key=${data.extras!!.get(key)}" }) ?: "")
        // Only for this screen, the SDK's parser adds the pages it reads from data, which may be
        // null.
        if (title == MULTIPLE_OBJECTS) resultView.append(", pages ${MultipleObjectsDetectorActivity.parseActivityResult(data)}")
    }

    private companion object {
        const val MULTIPLE_OBJECTS = "Multiple objects detector"
    }
}
