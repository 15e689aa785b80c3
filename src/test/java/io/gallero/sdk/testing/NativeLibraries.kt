package io.gallero.sdk.testing

import java.io.File

/**
 * Loads the native stand-ins that the build put on java.library.path, as the initializer would,
 * for tests that call native code without going through GalleroSDKInitializer.
 */
object NativeLibraries {
    fun load() {
        // Only the first java.library.path entry is scanned.
        val dir = File(System.getProperty("java.library.path").split(File.pathSeparator).first())
        // Libraries are sorted by name, so the load order is the same on every run.
        dir.listFiles { f -> f.name.endsWith(".so") }!!.sorted().forEach { System.load(it.absolutePath) }
    }
}
