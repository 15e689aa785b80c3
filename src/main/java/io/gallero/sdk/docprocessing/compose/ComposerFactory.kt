/*
 * Takes both factories as dagger.Lazy, so neither is built until its get() is first called.
 */
package io.gallero.sdk.docprocessing.compose

import dagger.Lazy
import io.gallero.sap.SapManager
import io.gallero.sdk.process.compose.P2ComposerFactory

class ComposerFactory(
    sapManager: SapManager,
    baseComposerFactory: Lazy<BaseComposerFactory>,
    p2ComposerFactory: Lazy<P2ComposerFactory>
)
