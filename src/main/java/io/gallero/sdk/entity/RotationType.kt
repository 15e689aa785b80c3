/*
 * Lists rotation angles in quarter-turn steps, advances a value one quarter turn clockwise, and
 * looks up a constant from its degree value.
 */
package io.gallero.sdk.entity

enum class RotationType(val degrees: Int) {
    ROTATION_0(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270),
    ROTATION_360(360)
    ;

    companion object {
        @JvmStatic
        fun rotateClockwise(type: RotationType) : RotationType {
            return when (type) {
                ROTATION_0 -> ROTATION_90
                ROTATION_90 -> ROTATION_180
                ROTATION_180 -> ROTATION_270
                ROTATION_270 -> ROTATION_360
                // A full turn goes on to ROTATION_90, not ROTATION_0.
                ROTATION_360 -> ROTATION_90
            }
        }
        @JvmStatic
        fun getByDegrees(degrees: Int) : RotationType {
            // Throws IllegalStateException for any value not exactly 0, 90, 180, 270 or 360; for
            // example, 450 is not wrapped to 90.
            return values().firstOrNull { it.degrees == degrees } ?: error("no rottation type for: $degrees")
        }
    }
}
