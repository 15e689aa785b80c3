package io.gallero.sdk.persistence

/**
 * How page images are written: previews get [previewTargetMax] pixels on their longer side, and
 * every image is encoded as [imageFormat] ([imageQuality] applies to JPEG).
 */
data class PageStorageSettings @JvmOverloads constructor(
    val previewTargetMax: Int = 600,
    val imageFormat: ImageFormat = ImageFormat.JPEG,
    val imageQuality: Int = 80
) {
    /**
     * The extension is part of every stored file name, so renaming it stops existing images from
     * being found.
     */
    enum class ImageFormat(val extension: String) {
        JPEG("jpg"),
        PNG("png")
    }
}
