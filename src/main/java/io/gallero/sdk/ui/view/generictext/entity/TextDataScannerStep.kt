package io.gallero.sdk.ui.view.generictext.entity

/** One step of a text data scanning session: what the screen asks the user to hold in the finder. */
data class TextDataScannerStep(val guidanceText: String)
