/*
 * Checks that mapping the native ID scanner's result to the SDK's result type copies status,
 * document type, every field and the cropped image one to one. Fields keep their order, an Invalid
 * one included, and the cropped image is the same instance. A null engine result maps to null.
 */
package io.gallero.sdk.idcardscanner

import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import io.gallero.idcardscanner.IdScanResult as JniIdScanResult

@RunWith(RobolectricTestRunner::class)
class IdCardScannerTest {

    @Test
    fun engineResultMapsFieldByFieldInOrder() {
        val photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        val cropped = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888)
        // The three fields cover text only, image only and an invalid type, each with its own
        // number, so each position is told apart.
        val engine = JniIdScanResult(
            JniIdScanResult.RecognitionStatus.SuccessFound, JniIdScanResult.DocumentType.DeIdFront,
            listOf(
                JniIdScanResult.Field(JniIdScanResult.Field.Type.Surname, null, "MUSTER", 0.9),
                JniIdScanResult.Field(JniIdScanResult.Field.Type.Photo, photo, null, 0.5),
                JniIdScanResult.Field(JniIdScanResult.Field.Type.Invalid, null, "?", 0.0)
            ),
            cropped
        )

        // The !! is there because a non-null engine result gives a non-null mapping.
        val sdk = mapIdCardScannerResultJniToSdk(engine)!!

        assertEquals(IdScanResult.RecognitionStatus.SuccessFound, sdk.status)
        assertEquals(IdScanResult.DocumentType.DeIdFront, sdk.documentType)
        assertEquals(
            listOf(
                IdScanResult.Field(IdScanResult.Field.Type.Surname, null, "MUSTER", 0.9),
                IdScanResult.Field(IdScanResult.Field.Type.Photo, photo, null, 0.5),
                IdScanResult.Field(IdScanResult.Field.Type.Invalid, null, "?", 0.0)
            ),
            sdk.fields
        )
        // The cropped image is the same instance, not a copy.
        assertSame(cropped, sdk.croppedImage)
        assertNull(mapIdCardScannerResultJniToSdk(null))
    }
}
