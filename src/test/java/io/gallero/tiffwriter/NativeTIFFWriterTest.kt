package io.gallero.tiffwriter

import android.graphics.Bitmap
import android.graphics.Color
import io.gallero.sdk.testing.NativeLibraries
import io.gallero.tiffwriter.model.TIFFWriterCompressionOptions
import io.gallero.tiffwriter.model.TIFFWriterParameters
import io.gallero.tiffwriter.model.TIFFWriterUserDefinedField
import io.gallero.tiffwriter.model.TIFFWriterUserDefinedFieldType
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import javax.imageio.ImageReader
import javax.imageio.plugins.tiff.TIFFDirectory
import javax.imageio.plugins.tiff.TIFFImageReadParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeTIFFWriterTest {
    @get:Rule val tmp = TemporaryFolder()
    private val writer = NativeTIFFWriter()

    @Before
    fun loadNative() = NativeLibraries.load()

    @Test
    fun writesOnePagePerBitmapWithCompressionDpiAndUserFields() {
        val bitmaps = arrayOf(bitmap(40, 30, Color.RED), bitmap(20, 50, Color.BLUE))
        val fields = arrayListOf(
            TIFFWriterUserDefinedField("Origin", 65000, TIFFWriterUserDefinedFieldType.String, null, null, "scan"),
            TIFFWriterUserDefinedField("Batch", 65001, TIFFWriterUserDefinedFieldType.NumericInteger, 7, null, null))
        val out = tmp.newFile("bitmaps.tif")
        val params = TIFFWriterParameters(0, 300, TIFFWriterCompressionOptions.COMPRESSION_LZW, fields)

        assertTrue(writer.writeTIFFFromImages(bitmaps, out, params))
        read(out) { reader ->
            val page = reader.read(1, TIFFImageReadParam().apply { readUnknownTags = true })
            assertEquals(0x0000ff, page.getRGB(5, 5) and 0xffffff)
            assertEquals(listOf(40 to 30, 20 to 50), pageSizes(reader))
            val dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(1))
            assertEquals(5, dir.getTIFFField(259).getAsInt(0))
            assertEquals(300.0, dir.getTIFFField(282).getAsDouble(0), 0.0)
            assertEquals("scan", dir.getTIFFField(65000).getAsString(0))
            assertEquals(7, dir.getTIFFField(65001).getAsInt(0))
        }
    }

    @Test
    fun writesBinarizedCcittPagesFromJpegAndPngFiles() {
        val files = listOf(image(60, 40, "jpg"), image(30, 20, "png"))
        val out = File(tmp.root, "files.tif")
        val params = TIFFWriterParameters(1, 200, TIFFWriterCompressionOptions.COMPRESSION_CCITTFAX4, arrayListOf())

        assertTrue(writer.writeTIFFFromFiles(files, out, params))
        read(out) { reader ->
            assertEquals(listOf(60 to 40, 30 to 20), pageSizes(reader))
            assertEquals(4, TIFFDirectory.createFromMetadata(reader.getImageMetadata(0)).getTIFFField(259).getAsInt(0))
            val page = reader.read(0)
            assertEquals(1, page.colorModel.pixelSize)
            // left half black, right half white
            assertEquals(listOf(0x000000, 0xffffff), listOf(page.getRGB(5, 20), page.getRGB(55, 20)).map { it and 0xffffff })
        }
    }

    @Test
    fun failuresGiveFalse() {
        val out = File(tmp.root, "out.tif")
        val none = TIFFWriterParameters(0, 0, TIFFWriterCompressionOptions.COMPRESSION_NONE, null)
        val text = tmp.newFile("notes.jpg").apply { writeText("not an image") }
        assertFalse(writer.writeTIFFFromFiles(listOf(image(10, 10, "png"), File(tmp.root, "missing.jpg")), out, none))
        assertFalse(writer.writeTIFFFromFiles(listOf(text), out, none))
        // CCITT takes 1-bit pages only
        val fax = TIFFWriterParameters(0, 0, TIFFWriterCompressionOptions.COMPRESSION_CCITTFAX4, null)
        assertFalse(writer.writeTIFFFromImages(arrayOf(bitmap(8, 8, Color.WHITE)), out, fax))
    }

    private fun bitmap(width: Int, height: Int, color: Int) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    private fun image(width: Int, height: Int, format: String): File {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = java.awt.Color.WHITE
        g.fillRect(width / 2, 0, width - width / 2, height)
        g.dispose()
        return tmp.newFile("$width.$format").also { ImageIO.write(image, format, it) }
    }

    private fun pageSizes(reader: ImageReader) =
        (0 until reader.getNumImages(true)).map { reader.getWidth(it) to reader.getHeight(it) }

    private fun read(file: File, check: (ImageReader) -> Unit) {
        val reader = ImageIO.getImageReadersByFormatName("tiff").next()
        ImageIO.createImageInputStream(file).use { reader.input = it; check(reader) }
    }
}
