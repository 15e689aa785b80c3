package io.gallero.sdk.ui.di.components;

import android.content.Context;

import dagger.Component;

import io.gallero.multipleobjectsscanner.MultipleObjectsDetector;
import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.di.SdkComponent;
import io.gallero.sdk.docprocessing.PageProcessor;
import io.gallero.sdk.generictext.GenericTextRecognizer;
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner;
import io.gallero.sdk.idcardscanner.IdCardScanner;
import io.gallero.sdk.mrzscanner.MRZScanner;
import io.gallero.sdk.nfcscanner.passport.PassportNfcScanner;
import io.gallero.sdk.persistance.IdCardFileStorage;
import io.gallero.sdk.persistance.NfcPassportFileStorage;
import io.gallero.sdk.persistence.BarcodeFileStorage;
import io.gallero.sdk.persistence.DraftPagesRepository;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.ui.di.BackgroundTaskScheduler;
import io.gallero.sdk.ui.di.UiScheduler;
import io.gallero.sdk.ui.di.modules.RXModule;
import io.reactivex.Scheduler;

/**
 * The screens' parent component: the SDK services their presenters and use cases need, taken from
 * the process's SdkComponent, and the two Schedulers of RXModule. Each screen activity builds one
 * and hands it to its fragments (HasComponent); the screens' own components depend on it.
 */
@Component(dependencies = SdkComponent.class, modules = RXModule.class)
public interface SDKUIComponent {
    /**
     * A screen component can inject only what is listed here. Each method passes on a binding of
     * SdkComponent or RXModule to the dependent components.
     */
    Context context();

    ContourDetector contourDetector();

    PageProcessor pageProcessor();

    PageFileStorage pageFileStorage();

    DraftPagesRepository draftPagesRepository();

    BarcodeFileStorage barcodeFileStorage();

    MRZScanner mrzScanner();

    HealthInsuranceCardScanner hicScanner();

    GenericTextRecognizer genericTextRecognizer();

    MultipleObjectsDetector multipleObjectsDetector();

    IdCardScanner idCardScanner();

    IdCardFileStorage idCardFileStorage();

    PassportNfcScanner passportNfcScanner();

    NfcPassportFileStorage nfcPassportFileStorage();


    /**
     * The qualifiers must match those on RXModule's methods and at the injection sites. Without
     * them, RXModule's two Scheduler bindings would clash and the graph would not compile.
     */
    @BackgroundTaskScheduler
    Scheduler provideBackgroundTaskScheduler();

    /**
     * Work observed on this scheduler runs on the main looper, where views may be touched.
     */
    @UiScheduler
    Scheduler provideUiScheduler();

    PageStorageProcessor pageStorageProcessor();
}
