/*
 * Its two composers are constructor parameters only, never stored as properties.
 */
package io.gallero.sdk.docprocessing.compose

class BaseComposerFactory(simpleComposer: SimpleComposer, jpegComposer: JpegComposer)
