package io.gallero.sdk.docprocessing

import android.content.Context
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.persistence.PageFileStorage
import io.gallero.sdk.process.ImageProcessor

class PageProcessor(
    context: Context,
    pageFileStorage: PageFileStorage,
    contourDetector: ContourDetector,
    imageProcessor: ImageProcessor
)
