/*
 * Holds the one ImageProcessor.Type chosen on the builder: BASE, unless useType, which returns the
 * builder for chaining, sets another.
 */
package io.gallero.sdk.process

/** Which image processor the SDK builds. */
class ImageProcessorSettings private constructor(val type: ImageProcessor.Type) {

    class Builder {
        private var type = ImageProcessor.Type.BASE

        fun useType(type: ImageProcessor.Type) = apply { this.type = type }

        fun build() = ImageProcessorSettings(type)
    }
}
