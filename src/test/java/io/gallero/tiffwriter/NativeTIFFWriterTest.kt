/*
 * Tests NativeTIFFWriter by writing two solid-colour bitmaps to a temporary file with LZW
 * compression, 300 dpi and two user-defined tags. It then reads the file back with the JDK's
 * ImageIO TIFF reader and checks the page count, page sizes, a pixel, and the tags of the second
 * page. Native libraries are loaded before each test.
 */
package io.gallero.tiffwriter

import android.graphics.Bitmap
import android.graphics.Color
import io.gallero.sdk.testing.NativeLibraries
import io.gallero.tiffwriter.model.TIFFWriterCompressionOptions
import io.gallero.tiffwriter.model.TIFFWriterParameters
import io.gallero.tiffwriter.model.TIFFWriterUserDefinedField
import io.gallero.tiffwriter.model.TIFFWriterUserDefinedFieldType
import java.io.File
import javax.imageio.ImageIO
import javax.imageio.ImageReader
import javax.imageio.plugins.tiff.BaselineTIFFTagSet
import javax.imageio.plugins.tiff.TIFFDirectory
import javax.imageio.plugins.tiff.TIFFImageReadParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeTIFFWriterTest {
    /**
     * Each test gets a fresh folder, deleted after the test.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val writer = NativeTIFFWriter()

    @Before
    fun loadNative() = NativeLibraries.load()

    @Test
    fun writesOnePagePerBitmapWithCompressionDpiAndUserFields() {
        val bitmaps = arrayOf(bitmap(40, 30, Color.RED), bitmap(20, 50, Color.BLUE))
        // Tag 65000 carries the string "scan" and tag 65001 the integer 7; both are read back from
        // page 1.
        val fields = arrayListOf(
            TIFFWriterUserDefinedField("Origin", 65000, TIFFWriterUserDefinedFieldType.String, null, null, "scan"),
            TIFFWriterUserDefinedField("Batch", 65001, TIFFWriterUserDefinedFieldType.NumericInteger, 7, null, null))
        val out = tmp.newFile("bitmaps.tif")
        // 300 is read back as the X resolution of page 1.
        val params = TIFFWriterParameters(0, 300, TIFFWriterCompressionOptions.COMPRESSION_LZW, fields)

        assertTrue(writer.writeTIFFFromImages(bitmaps, out, params))
        read(out) { reader ->
            val page = reader.read(1, TIFFImageReadParam().apply { readUnknownTags = true })
            // Color.BLUE is 0xff0000ff; masking off alpha leaves 0x0000ff.
            assertEquals(0x0000ff, page.getRGB(5, 5) and 0xffffff)
            // Listed in write order, so this also checks that the pages keep the bitmaps' order.
            assertEquals(listOf(40 to 30, 20 to 50), pageSizes(reader))
            val dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(1))
            assertEquals(BaselineTIFFTagSet.COMPRESSION_LZW, dir.getTIFFField(BaselineTIFFTagSet.TAG_COMPRESSION).getAsInt(0))
            assertEquals(300.0, dir.getTIFFField(BaselineTIFFTagSet.TAG_X_RESOLUTION).getAsDouble(0), 0.0)
            assertEquals("scan", dir.getTIFFField(65000).getAsString(0))
            assertEquals(7, dir.getTIFFField(65001).getAsInt(0))
        }
    }

    private fun bitmap(width: Int, height: Int, color: Int) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    private fun pageSizes(reader: ImageReader) =
        (0 until reader.getNumImages(true)).map { reader.getWidth(it) to reader.getHeight(it) }

    private fun read(file: File, check: (ImageReader) -> Unit) {
        // next() throws NoSuchElementException if no TIFF reader is registered.
        val reader = ImageIO.getImageReadersByFormatName("tiff").next()
        // use closes the stream after the check, whether it passes or throws.
        ImageIO.createImageInputStream(file).use { reader.input = it; check(reader) }
    }
}
