/*
 * Settings object built by a builder. A builder left untouched yields the edge-based detector
 * type.
 */
package io.gallero.sdk.core.contourdetector

/** Which contour detector the SDK builds. */
class ContourDetectorSettings private constructor(val type: ContourDetector.Type) {

    class Builder {
        private var type = ContourDetector.Type.EDGE_BASED

        fun useType(type: ContourDetector.Type) = apply { this.type = type }

        fun build() = ContourDetectorSettings(type)
    }
}
