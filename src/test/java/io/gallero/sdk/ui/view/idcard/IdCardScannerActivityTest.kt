package io.gallero.sdk.ui.view.idcard

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.idcardscanner.IdScanResult.Field
import io.gallero.sdk.idcardscanner.IdScanResult.Field.Type
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.testing.NativeLibraries
import io.gallero.sdk.ui.idcard.R
import io.gallero.sdk.ui.view.idcard.configuration.IdCardScannerConfiguration
import io.gallero.sdk.ui.view.idcard.entity.IdCardScanningResult
import io.gallero.sdk.ui.view.idcard.entity.IdCardTextFieldResult
import io.gallero.sdk.ui.view.idcard.list.IIdCardFieldListView
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldItemAdapter
import io.gallero.sdk.ui.view.idcard.list.IdCardFieldListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The ID card screen as an app starts it, with photo saving configured. */
@RunWith(RobolectricTestRunner::class)
class IdCardScannerActivityTest {
    private lateinit var activity: IdCardScannerActivity
    private lateinit var fragment: IdCardScannerFragment

    @Before
    fun setUp() {
        NativeLibraries.load()
        val app = RuntimeEnvironment.getApplication()
        SapSingleton.initializeSapManager(app)
        val configuration = IdCardScannerConfiguration().apply { setShouldSavePhotoImageInStorage(true) }
        activity = Robolectric.buildActivity(IdCardScannerActivity::class.java,
            IdCardScannerActivity.newIntent(app, configuration)).setup().get()
        fragment = activity.supportFragmentManager.fragments.single() as IdCardScannerFragment
    }

    private fun idleUntil(done: () -> Boolean) {
        repeat(500) { if (!done()) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() } }
        assertTrue(done())
    }

    /** Hands the presenter a read front side, as a frame does after a passed licence check. */
    private fun scanFront(): RecyclerView {
        val fields = listOf(
            Field(Type.Photo, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null, 0.8),
            Field(Type.BirthDate, null, "12.08.1983", 0.95),
            Field(Type.Surname, null, "MUSTERMANN", 0.9),
            Field(Type.ID, null, "T22000129", 0.7)
        )
        fragment.idCardCameraPresenter.idCardScanned(FrameHandlerResult.Success(
            IdScanResult(IdScanResult.RecognitionStatus.Success, IdScanResult.DocumentType.DeIdFront, fields, null)))
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById(R.id.id_card_vertical_recycler_view)
    }

    @Test
    fun scannedFieldsFillTheListSortedAndSubmitReturnsThem() {
        val list = scanFront()
        assertEquals(listOf(Type.Surname, Type.ID, Type.BirthDate, Type.Photo),
            (list.adapter as IdCardFieldItemAdapter).currentList.map { it.type })

        activity.findViewById<Button>(R.id.id_card_submit_button).performClick()
        idleUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
            .getParcelableExtra<IdCardScanningResult>(IdCardScannerActivity.EXTRACTED_FIELDS_EXTRA)!!
        assertEquals(IdCardScanningResult.GermanyIdCard(
            identifierField = IdCardTextFieldResult("T22000129", 0.7),
            surnameField = IdCardTextFieldResult("MUSTERMANN", 0.9),
            birthDateField = IdCardTextFieldResult("12.08.1983", 0.95),
            photo = result.photo
        ), result)
        assertTrue(File(result.photo!!.path!!).length() > 0)
    }

    @Test
    fun photoThatCannotBeSavedIsLeftOut() {
        File(RuntimeEnvironment.getApplication().filesDir, "id_card_images").apply { deleteRecursively(); writeText("") }
        scanFront()
        activity.findViewById<Button>(R.id.id_card_submit_button).performClick()
        idleUntil { activity.isFinishing }

        val result = shadowOf(activity).resultIntent
            .getParcelableExtra<IdCardScanningResult>(IdCardScannerActivity.EXTRACTED_FIELDS_EXTRA)!!
        assertEquals(IdCardTextFieldResult("MUSTERMANN", 0.9), result.surnameField)
        assertNull(result.photo)
    }

    @Test
    fun listFollowsOnlyTheStateItWasLastGiven() {
        activity.findViewById<IdCardFieldListView>(R.id.idCardFieldListView).updateState(IIdCardFieldListView.State())
        shadowOf(Looper.getMainLooper()).idle()
        scanFront()
        assertEquals("0 fields", activity.findViewById<TextView>(R.id.id_card_fields_count).text.toString())
    }

    @Test
    fun clearEmptiesTheList() {
        val list = scanFront()
        activity.findViewById<Button>(R.id.id_card_clear_button).performClick()
        idleUntil { list.adapter!!.itemCount == 0 }
        assertFalse(activity.findViewById<Button>(R.id.id_card_submit_button).isEnabled)
    }

    @Test
    fun refusedLicenceEndsTheScreen() {
        fragment.idCardCameraPresenter.onPreviewFrame(FrameHandler.Frame(ByteArray(640 * 480 * 3 / 2), 640, 480, 0, null, null, 0, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(IdCardScannerActivity.RESULT_LICENSE_INVALID, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
