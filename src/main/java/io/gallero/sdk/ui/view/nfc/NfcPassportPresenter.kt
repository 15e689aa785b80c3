/*
 * Drives a passport-reading screen in two phases. It first takes MRZ recognition results from a
 * shared scanning session and turns the document number, birth date and expiry date into a
 * PassportNfcKey. It then reads an NFC tag with that key on a background scheduler and maps the
 * extracted DG1 and DG2 fields into a scanning result. The presenter's state holds the current
 * step, the key and the device NFC state as observable values, and the step decides which inputs
 * are accepted. Subscriptions are added in resume and cleared in pause, and outcomes leave through
 * the navigator.
 */
package io.gallero.sdk.ui.view.nfc

import android.net.Uri
import android.nfc.Tag
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.gallero.mrzscanner.model.MRZFieldName
import io.gallero.mrzscanner.model.MRZRecognitionResult
import io.gallero.nfcscanner.passport.NFCDatagroupDG1FieldName
import io.gallero.nfcscanner.passport.NFCDatagroupDG2FieldName
import io.gallero.nfcscanner.passport.PassportNfcData
import io.gallero.nfcscanner.passport.PassportNfcLoadErrorType
import io.gallero.sdk.nfcscanner.passport.PassportNfcKey
import io.gallero.sdk.ui.di.BackgroundTaskScheduler
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.mrz.MRZCameraPresenter
import io.gallero.sdk.ui.view.mrz.MrzScanningSession
import io.gallero.sdk.ui.view.nfc.entity.Dg1ScanningResult
import io.gallero.sdk.ui.view.nfc.entity.Dg2ScanningResult
import io.gallero.sdk.ui.view.nfc.entity.NfcPassportScanningResult
import io.gallero.sdk.ui.view.nfc.interactor.CheckNfcStateUseCase
import io.gallero.sdk.ui.view.nfc.interactor.NfcPassportException
import io.gallero.sdk.ui.view.nfc.interactor.ProcessNfcTagUseCase
import io.gallero.sdk.ui.view.nfc.interactor.SaveNfcPassportImageUseCase
import io.gallero.sdk.util.log.LoggerProvider
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject

class NfcPassportPresenter @Inject constructor(
        private val navigator: Navigator,
        @BackgroundTaskScheduler
        private val backgroundTaskScheduler: Scheduler,
        private val checkNfcStateUseCase: CheckNfcStateUseCase,
        private val processNfcTagUseCase: ProcessNfcTagUseCase,
        private val saveNfcPassportImageUseCase: SaveNfcPassportImageUseCase,
        private val passportPhotoSaveCallback: PassportPhotoSaveCallback?,
        private val mrzScanningSession: MrzScanningSession
) : CrossViewStatePresenter<INfcPassportView.State, INfcPassportView>(), INfcPassportView.Listener {

    /**
     * Indicates whether the passport's photo should also be saved into a file.
     * If "true" - the file uri is delivered in the scanning result.
     * The photo is passed to [PassportPhotoSaveCallback] in any case.
     * Default: false
     */
    private var savePhotoImageAllowed = false

    /**
     * Turns MRZ date strings such as "07.03.85" into 7 March 1985. SimpleDateFormat resolves the
     * two-digit year to a date within 80 years before and 20 years after the present.
     */
    private val inputDateFormat = SimpleDateFormat("dd.MM.yy", Locale.GERMAN)

    /**
     * Shared by every subscription made here. clear() in pause disposes them but keeps the
     * container usable, so the next resume can add to it again.
     */
    private val subscriptions = CompositeDisposable()

    override fun resume(view: INfcPassportView) {
        super.resume(view)
        view.setListener(this)
        // State outlives pause and resume, so the step and key are only reset to DEFAULT the first
        // time.
        if (state == null) {
            updateState(INfcPassportView.State.DEFAULT)
        }
        // This is re-subscribed on every resume because pause clears it. MRZ results emitted while
        // paused are not received.
        subscriptions.add(mrzScanningSession.observeMrzScanningResults().subscribe {
            processMrzResult(it)
        })
        // Rechecked on each resume so nfcState matches the adapter when the screen returns.
        updateNfcState()
    }

    private fun processMrzResult(recognitionResult: MRZRecognitionResult) {

        state?.run {
            // Results are ignored outside the MRZ step, so later recognitions cannot replace a key
            // that is already set.
            if (step.value == INfcPassportView.NfcScanStep.MRZ) {
                val docIdString = recognitionResult.fields.find { it.name == MRZFieldName.DocumentNumber }?.value
                val birthDateString = recognitionResult.fields.find { it.name == MRZFieldName.DateOfBirth }?.value
                val expiryDateString = recognitionResult.fields.find { it.name == MRZFieldName.DateOfExpiry }?.value

                // If any of the three fields is missing, the result is dropped silently and the
                // step stays MRZ until a complete one arrives.
                if (docIdString != null && birthDateString != null && expiryDateString != null) {
                    try {
                        // If either date fails to parse, the catch below swallows the
                        // ParseException. Nothing has been emitted at that point, so the step
                        // stays MRZ.
                        val birthDate = inputDateFormat.parse(birthDateString)
                        val expiryDate = inputDateFormat.parse(expiryDateString)
                        val key = PassportNfcKey(docIdString, birthDate, expiryDate)
                        // The step and key are published before MrzProcessed is navigated, so
                        // listeners reacting to navigation see NFC_READY with a key.
                        step.onNext(INfcPassportView.NfcScanStep.NFC_READY)
                        nfcKey.onNext(key)
                        navigator.navigate(MrzProcessed(recognitionResult))
                    } catch (ignore: ParseException) {
                    }
                }
            }
        }
    }

    override fun pause() {
        super.pause()
        subscriptions.clear()
    }

    /**
     * MRZ and AUTH_ERROR both lead back to MRZ, so a new key must be derived from a fresh scan.
     * Every other step, including ERROR and LOADING_DATA, goes to NFC_READY and keeps the current
     * key.
     */
    override fun retryClicked() {
        state?.run {
            step.onNext(when (step.value) {
                INfcPassportView.NfcScanStep.MRZ, INfcPassportView.NfcScanStep.AUTH_ERROR -> INfcPassportView.NfcScanStep.MRZ
                else -> INfcPassportView.NfcScanStep.NFC_READY
            })
            updateNfcState()
        }
    }

    private fun updateNfcState() {
        // Only subscribeOn is applied, so the NFC state is pushed into nfcState on the background
        // scheduler's thread.
        subscriptions.add(checkNfcStateUseCase.checkNfcState()
                .subscribeOn(backgroundTaskScheduler)
                .subscribe { state?.nfcState?.onNext(it) })
    }

    /**
     * Always consumes the back event. Outside MRZ it returns to the MRZ step without clearing
     * nfcKey, which the next accepted MRZ result replaces. Back in MRZ it cancels through the
     * navigator.
     */
    override fun back(): Boolean {
        if (state?.step?.value != INfcPassportView.NfcScanStep.MRZ) {
            state?.step?.onNext(INfcPassportView.NfcScanStep.MRZ)
        } else {
            navigator.navigate(MRZCameraPresenter.NAVIGATE_CANCEL_SNAPPING)
        }
        return true
    }

    override fun backPressed()  {
        back()
    }

    /**
     * Tags are taken only in NFC_READY or ERROR. A tap during LOADING_DATA does not start a second
     * read, and a tap after ERROR retries directly. With no key set, the tag is ignored and the
     * step is unchanged.
     */
    fun processNfcTag(tag: Tag) {
        state?.run {
            if (step.value == INfcPassportView.NfcScanStep.NFC_READY || step.value == INfcPassportView.NfcScanStep.ERROR) {
                nfcKey.value?.let {
                    step.onNext(INfcPassportView.NfcScanStep.LOADING_DATA)
                    subscriptions.add(processNfcTagUseCase.extract(tag, it)
                            .subscribeOn(backgroundTaskScheduler)
                            .subscribe({
                                processPassportNfcData(it)
                            }, {
                                processNfcError(it)
                            }))
                }
            }
        }
    }

    /**
     * The callback gets the image even when it is null. A file is written only when an image
     * exists and saving is allowed; otherwise the result carries a null uri.
     */
    private fun processPassportNfcData(passportNfcData: PassportNfcData) {
        passportNfcData.dg2Image.run {
            passportPhotoSaveCallback?.onImageRetrieved(this)
            if (this != null && savePhotoImageAllowed) {
                // No scheduler is set here, so the save runs on the thread that delivered the
                // extraction result. A save failure goes through processNfcError like a read
                // failure.
                subscriptions.add(saveNfcPassportImageUseCase.saveNfcPassportImage(this)
                        .subscribe({
                            navigator.navigate(NfcScanned(mapResult(passportNfcData, it)))
                        }, {
                            processNfcError(it)
                        }))
            } else {
                navigator.navigate(NfcScanned(mapResult(passportNfcData, null)))
            }
        }
    }

    /**
     * Each field is looked up on its own, and an absent field becomes null. The arguments are
     * positional, so their order must match the constructor parameters of Dg1ScanningResult and
     * Dg2ScanningResult.
     */
    private fun mapResult(passportNfcData: PassportNfcData, photoImageUri: Uri?): NfcPassportScanningResult {
        val dg1ScanningResult = Dg1ScanningResult(
                getDg1Item(passportNfcData, NFCDatagroupDG1FieldName.DocumentType),
                getDg1Item(passportNfcData, NFCDatagroupDG1FieldName.IssuingStateOrOrganization),
                getDg1Item(passportNfcData, NFCDatagroupDG1FieldName.DocumentNumber),
                getDg1Item(passportNfcData, NFCDatagroupDG1FieldName.CheckDigitDocNumber),
                getDg1Item(passportNfcData, NFCDatagroupDG1FieldName.OptionalData),
                getDg1Item(passportNfcData, NFCDatagroupDG1FieldName.OptionalData2),
                getDg1Item(passportNfcData, NFCDatagroupDG1FieldName.DateOfBirth6Digit),
                getDg1Item(passportNfcData, NFCDatagroupDG1FieldName.CheckDigitDateOfBirth),
                getDg1Item(passportNfcData, NFCDatagroupDG1FieldName.Sex),
                getDg1Item(passportNfcData, NFCDatagroupDG1FieldName.DateOfExpiry),
                getDg1Item(passportNfcData, NFCDatagroupDG1FieldName.CheckDigitExpiryDate),
                getDg1Item(passportNfcData, NFCDatagroupDG1FieldName.Nationality),
                getDg1Item(passportNfcData, NFCDatagroupDG1FieldName.CheckDigitComposite),
                getDg1Item(passportNfcData, NFCDatagroupDG1FieldName.NameOfDocumentHolder),
                getDg1Item(passportNfcData, NFCDatagroupDG1FieldName.CheckDigitOptionalData)
        )
        val dg2ScanningResult = Dg2ScanningResult(
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.NumberOfImages),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.Version),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.LengthOfRecord),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.NumberOfFacialImages),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.FacialRecordDataLength),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.NumberOfFeaturePoints),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.Gender),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.EyeColor),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.HairColor),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.FeatureMask),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.Expression),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.PoseAngle),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.PoseAngleUncertainty),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.FaceImageType),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.ImageDataType),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.ImageWidth),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.ImageHeight),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.ImageColorspace),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.SourceType),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.DeviceType),
                getDg2Item(passportNfcData, NFCDatagroupDG2FieldName.Quality)
        )
        return NfcPassportScanningResult(dg1ScanningResult, dg2ScanningResult, photoImageUri)
    }

    private fun getDg1Item(passportNfcData: PassportNfcData, type: NFCDatagroupDG1FieldName): String? {
        // Linear search that returns the first entry with a matching key. It gives null when
        // dg1Data is null or the field is absent.
        return passportNfcData.dg1Data?.find { it.key == type }?.value
    }


    private fun getDg2Item(passportNfcData: PassportNfcData, type: NFCDatagroupDG2FieldName): String? {
        // Same lookup as getDg1Item, applied to the DG2 entries.
        return passportNfcData.dg2Data?.find { it.key == type }?.value
    }

    /**
     * Logs the error, then picks one of three outcomes. A license error leaves the flow through
     * the navigator. An authentication failure sets AUTH_ERROR, after which retry returns to MRZ.
     * Anything else, including a null throwable and image save errors, sets ERROR, which allows a
     * re-tap or a retry into NFC_READY.
     */
    private fun processNfcError(throwable: Throwable?) {
        LoggerProvider.getLogger().logException(throwable)
        if (throwable is NfcPassportException && throwable.type == PassportNfcLoadErrorType.LICENSE_ERROR) {
            navigator.navigate(MRZCameraPresenter.NAVIGATE_CANCEL_LICENSE_INVALID)
        } else if (throwable is NfcPassportException && throwable.type == PassportNfcLoadErrorType.AUTHENTICATE_FAIL) {
            state?.step?.onNext(INfcPassportView.NfcScanStep.AUTH_ERROR)
        } else {
            state?.step?.onNext(INfcPassportView.NfcScanStep.ERROR)
        }
    }

    /**
     * Sets whether the passport's photo should also be saved into a file.
     * If "true" - the file uri is delivered in the scanning result.
     * Default: false
     */
    fun setSavePhotoImageAllowed(savePhotoImage: Boolean) {
        // The flag is read only when passport data arrives. A change made after a read starts, but
        // before its data arrives, still applies to that read.
        this.savePhotoImageAllowed = savePhotoImage
    }

    /**
     * Navigation signal that passport data has been successfully scanned
     */
    data class NfcScanned(val nfcPassportData: NfcPassportScanningResult)

    /**
     * Navigation signal indicating that the MRZ data has been processed.
     */
    data class MrzProcessed(val mrzRecognitionResult: MRZRecognitionResult)
}
