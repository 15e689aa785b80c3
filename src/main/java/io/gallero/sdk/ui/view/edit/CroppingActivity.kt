package io.gallero.sdk.ui.view.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.di.HasComponent
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent
import io.gallero.sdk.ui.di.components.SDKUIComponent
import io.gallero.sdk.ui.di.modules.RXModule
import io.gallero.sdk.ui.view.edit.configuration.CroppingConfiguration

/**
 * The cropping screen, working in [EditPolygonFragment]: the page's polygon is adjusted and the
 * page's document image is made from it. Start it with [newIntent] for a configuration holding the
 * page; it ends with RESULT_OK and the page, RESULT_CANCELED, or [RESULT_LICENSE_INVALID].
 */
class CroppingActivity : AppCompatActivity(), HasComponent<SDKUIComponent> {

    companion object {
        const val EDITED_PAGE_EXTRA = "EDITED_PAGE_EXTRA"

        /** Result code when the SDK licence is invalid. */
        const val RESULT_LICENSE_INVALID = 501

        @JvmStatic
        fun newIntent(context: Context, croppingConfiguration: CroppingConfiguration): Intent =
            Intent(context, CroppingActivity::class.java).apply {
                val bundle = Bundle()
                for ((key, value) in croppingConfiguration.editPolygonConfiguration) {
                    bundle.putSerializable(key, value)
                }
                putExtra(EditPolygonFragment.CUSTOM_CONFIGURATION, bundle)
            }

        /** The page in a result of this screen. */
        @JvmStatic
        fun parseActivityResult(data: Intent?): Page? = data?.getParcelableExtra(EDITED_PAGE_EXTRA)
    }

    private val sdkUIComponent: SDKUIComponent by lazy {
        DaggerSDKUIComponent.builder()
            .rXModule(RXModule())
            .sdkComponent(GalleroSDK(application).sdkComponent)
            .build()
    }

    override fun getComponent(): SDKUIComponent = sdkUIComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, EditPolygonFragment().apply { arguments = intent.extras })
                .commit()
        }
    }

    fun finishWithResult(resultCode: Int, page: Page?) {
        setResult(resultCode, page?.let { Intent().putExtra(EDITED_PAGE_EXTRA, it as Parcelable) })
        finish()
    }
}
