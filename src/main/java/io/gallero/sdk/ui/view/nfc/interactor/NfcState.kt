package io.gallero.sdk.ui.view.nfc.interactor

/** The device's NFC: missing, switched off, or ready to read a chip. */
enum class NfcState { NO_HARDWARE, DISABLED, READY }
