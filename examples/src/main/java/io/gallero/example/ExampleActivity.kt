package io.gallero.example

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Shows the SDK's licence status, opens the SDK's screens and shows what each one gives back.
 */
class ExampleActivity : AppCompatActivity() {

    lateinit var statusView: TextView
    lateinit var resultView: TextView
    private val screens = linkedMapOf<String, () -> Intent>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val info = (application as ExampleApplication).licenseInfo
        statusView = TextView(this).apply {
            text = "Licence: ${info.status}" + (info.expirationDate?.let { ", expires $it" } ?: "")
        }
        layout.addView(statusView)
        screens.entries.forEachIndexed { requestCode, (title, intent) ->
            layout.addView(Button(this).apply {
                text = title
                setOnClickListener { startActivityForResult(intent(), requestCode) }
            })
        }
        resultView = TextView(this)
        layout.addView(resultView)
        setContentView(layout)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val title = screens.keys.elementAtOrNull(requestCode) ?: return
        resultView.text = "$title: result $resultCode" + (data?.extras?.keySet()?.joinToString(prefix = " ", transform = { key -> "$key=${data.extras!!.get(key)}" }) ?: "")
    }
}
