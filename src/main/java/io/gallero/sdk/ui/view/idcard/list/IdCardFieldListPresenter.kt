/*
 * Keeps the scanned field list state and turns it into the screen's result. addScanResult merges
 * each accepted side into the list, recomputes the average confidence and advances the scanning
 * step; clearClick resets all three. On submit, buildResult runs on the background scheduler and
 * saves the allowed pictures to files. The result then reaches the navigator on the UI scheduler.
 * resume sets this presenter as the view's listener, and pause disposes a submit still in
 * progress.
 */
package io.gallero.sdk.ui.view.idcard.list

import android.net.Uri
import io.gallero.sdk.idcardscanner.IdScanResult
import io.gallero.sdk.idcardscanner.IdScanResult.DocumentType
import io.gallero.sdk.idcardscanner.IdScanResult.Field.Type
import io.gallero.sdk.persistance.IdCardFileStorage
import io.gallero.sdk.ui.utils.CrossViewStatePresenter
import io.gallero.sdk.ui.utils.navigator.Navigator
import io.gallero.sdk.ui.view.idcard.entity.IdCardScanningResult
import io.gallero.sdk.ui.view.idcard.entity.IdCardTextFieldResult
import io.gallero.sdk.ui.view.idcard.list.IIdCardFieldListView.ScanningStep
import io.gallero.sdk.ui.view.interactor.SaveBitmapToFileUseCase
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.io.File

/**
 * Collects the fields of the scanned sides and hands the document to the navigator on submit, with
 * the photo and signature saved to [IdCardFileStorage] where allowed; one that cannot be saved is
 * left out.
 */
class IdCardFieldListPresenter(
    private val navigator: Navigator,
    private val idCardFileStorage: IdCardFileStorage,
    private val backgroundTaskScheduler: Scheduler,
    private val uiScheduler: Scheduler
) : CrossViewStatePresenter<IIdCardFieldListView.State, IIdCardFieldListView>(), IIdCardFieldListView.Listener {

    /** Navigation event: the user submitted the scanned document. */
    data class IdCardScanned(val result: IdCardScanningResult)

    /**
     * Read by buildResult when a submit runs. It is false by default, so the photo stays out of
     * the result unless it is enabled before submitting.
     */
    var savePhotoImageAllowed = false
    var saveSignatureImageAllowed = false

    /**
     * Type of the last accepted side, Junk until one is accepted. Only DePassport changes the
     * shape of the result at submit.
     */
    private var documentType = DocumentType.Junk
    /**
     * Holds submit subscriptions. Clearing them on pause disposes them, so a result finished after
     * pause is not sent to the navigator.
     */
    private val subscriptions = CompositeDisposable()

    init {
        // Sets a fresh state at construction so the state!! reads in the other methods find one.
        updateState(IIdCardFieldListView.State.DEFAULT)
    }

    override fun resume(view: IIdCardFieldListView) {
        super.resume(view)
        view.setListener(this)
    }

    override fun pause() {
        super.pause()
        subscriptions.clear()
    }

    /**
     * Takes a recognised side while it is still missing: an ID card's front and back in either
     * order, or a passport's data page. A field read again replaces the earlier one.
     */
    @Synchronized
    fun addScanResult(result: IdScanResult) {
        // Only a successful recognition counts, and any other status leaves the state unchanged.
        if (result.status != IdScanResult.RecognitionStatus.Success && result.status != IdScanResult.RecognitionStatus.SuccessFound) return
        val state = state!!
        // Example: from INITIAL, a DeIdBack moves to BACK_DONE and a later DeIdFront to ALL_DONE.
        // Another DeIdBack at BACK_DONE returns with no change. A passport is only taken from
        // INITIAL and completes in one step.
        val step = state.scanningStep.value
        val nextStep = when (result.documentType) {
            DocumentType.DeIdFront -> if (step == ScanningStep.INITIAL) ScanningStep.FRONT_DONE else if (step == ScanningStep.BACK_DONE) ScanningStep.ALL_DONE else return
            DocumentType.DeIdBack -> if (step == ScanningStep.INITIAL) ScanningStep.BACK_DONE else if (step == ScanningStep.FRONT_DONE) ScanningStep.ALL_DONE else return
            DocumentType.DePassport -> if (step == ScanningStep.INITIAL) ScanningStep.ALL_DONE else return
            DocumentType.Junk -> return
        }
        documentType = result.documentType
        // Old fields come first and associateBy keeps the last value per type, while keeping each
        // type's first position. So [Surname a, ID b] plus [Surname c] gives [Surname c, ID b].
        // Invalid fields are dropped.
        val fields = (state.idCardFields.value!! + result.fields.filter { it.type != Type.Invalid })
            .associateBy { it.type }.values.toList()
        state.idCardFields.onNext(fields)
        // E.g. confidences 0.8 and 0.6 give 0.7. An empty list gives 0.0 instead of the NaN that
        // average() returns for no elements.
        state.averageConfidence.onNext(if (fields.isEmpty()) 0.0 else fields.map { it.textConfidence }.average())
        state.scanningStep.onNext(nextStep)
    }

    /**
     * Synchronized with addScanResult so a reset cannot interleave with a merge.
     */
    @Synchronized
    override fun clearClick() {
        state!!.idCardFields.onNext(emptyList())
        state!!.averageConfidence.onNext(0.0)
        state!!.scanningStep.onNext(ScanningStep.INITIAL)
    }

    override fun submitButtonClick() {
        // Takes a snapshot of the fields on the calling thread before the background work starts.
        // A later scan or clear does not change this submit.
        val fields = state!!.idCardFields.value!!.associateBy { it.type }
        val passport = documentType == DocumentType.DePassport
        // buildResult saves files, so it runs on the background scheduler. The navigator is called
        // on the UI scheduler.
        subscriptions.add(Single.fromCallable { buildResult(fields, passport) }
            .subscribeOn(backgroundTaskScheduler)
            .observeOn(uiScheduler)
            .subscribe { result -> navigator.navigate(IdCardScanned(result)) })
    }

    override fun detailsOpened() {}

    override fun detailsClosed() {}

    private fun buildResult(fields: Map<Type, IdScanResult.Field>, passport: Boolean): IdCardScanningResult {
        // A type that was not read gives null in the result.
        fun text(type: Type) = fields[type]?.let { IdCardTextFieldResult(it.text, it.textConfidence) }
        // Saved only when allowed and the field has a picture. blockingGet waits on the background
        // thread. A failed save completes empty through onErrorComplete, so the URI is null and
        // the picture is left out.
        fun image(type: Type, allowed: Boolean): Uri? = fields[type]?.visualSource?.takeIf { allowed }?.let {
            val path = SaveBitmapToFileUseCase().save(it, 100, idCardFileStorage.idCardImagesDirectory.path).firstElement().onErrorComplete().blockingGet()
            path?.let { Uri.fromFile(File(path)) }
        }
        val photo = image(Type.Photo, savePhotoImageAllowed)
        val signature = image(Type.Signature, saveSignatureImageAllowed)
        // A passport gives GermanyPassportCard with its own extra fields. Any other document type
        // gives GermanyIdCard.
        return if (passport) IdCardScanningResult.GermanyPassportCard(
            text(Type.ID), text(Type.Surname), text(Type.GivenNames), text(Type.BirthDate), text(Type.Nationality),
            text(Type.ExpiryDate), text(Type.MRZ), photo, signature,
            maidenNameField = text(Type.MaidenName), birthplaceField = text(Type.Birthplace),
            issueDateField = text(Type.IssueDate), issuingAuthorityField = text(Type.IssuingAuthority),
            passportType = text(Type.PassportType), countryCode = text(Type.CountryCode), gender = text(Type.Gender)
        ) else IdCardScanningResult.GermanyIdCard(
            text(Type.ID), text(Type.Surname), text(Type.GivenNames), text(Type.BirthDate), text(Type.Nationality),
            text(Type.ExpiryDate), text(Type.MRZ), photo, signature,
            birthplaceField = text(Type.Birthplace), pinField = text(Type.PIN), eyeColorField = text(Type.EyeColor),
            heightField = text(Type.Height), issueDateField = text(Type.IssueDate),
            issuingAuthorityField = text(Type.IssuingAuthority), addressField = text(Type.Address),
            pseudonymField = text(Type.Pseudonym)
        )
    }
}
