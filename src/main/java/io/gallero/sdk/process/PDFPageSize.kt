package io.gallero.sdk.process

/** Page size of a written PDF; FROM_IMAGE takes each page's size from its image. */
enum class PDFPageSize {
    /**
     * The only value, so every PDF page takes its image's size.
     */
    FROM_IMAGE
}
