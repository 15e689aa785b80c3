/*
 * Dagger component that exposes SDK services as provision methods. Dagger implements each
 * parameterless method to return the object bound for its return type, taken from the listed
 * modules or from an @Inject constructor. Because the component is @Singleton, every binding
 * marked @Singleton, as all four in SdkStorageModule are, is created once per component and
 * returned on every later call. Unscoped bindings may be built again on each call.
 * SdkStorageModule has no parameterless constructor, so the builder must be handed an instance of
 * it before build().
 */
package io.gallero.sdk.di;

import android.app.Application;
import android.content.Context;

import dagger.Component;

import io.gallero.multipleobjectsscanner.MultipleObjectsDetector;
import io.gallero.sap.SapManager;
import io.gallero.sdk.barcode.GalleroBarcodeDetector;
import io.gallero.sdk.blob.BlobFactory;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.businesscard.BusinessCardsImageProcessor;
import io.gallero.sdk.chequescanner.ChequeScanner;
import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.dcscanner.DCScanner;
import io.gallero.sdk.docprocessing.DocumentProcessor;
import io.gallero.sdk.docprocessing.PageProcessor;
import io.gallero.sdk.filterpredictor.FilterPredictor;
import io.gallero.sdk.generictext.GenericTextRecognizer;
import io.gallero.sdk.hicscanner.HealthInsuranceCardScanner;
import io.gallero.sdk.idcardscanner.IdCardScanner;
import io.gallero.sdk.mrzscanner.MRZScanner;
import io.gallero.sdk.nfcscanner.passport.PassportNfcScanner;
import io.gallero.sdk.ocr.OpticalCharacterRecognizer;
import io.gallero.sdk.payformscanner.PayFormScanner;
import io.gallero.sdk.persistance.IdCardFileStorage;
import io.gallero.sdk.persistance.NfcPassportFileStorage;
import io.gallero.sdk.persistence.BarcodeFileStorage;
import io.gallero.sdk.persistence.DraftPageStorage;
import io.gallero.sdk.persistence.DraftPagesRepository;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.persistence.PageStorageSettings;
import io.gallero.sdk.persistence.cleanup.Cleaner;
import io.gallero.sdk.process.BlurEstimator;
import io.gallero.sdk.process.ImageProcessor;
import io.gallero.sdk.process.PDFRenderer;
import io.gallero.sdk.textorientation.TextOrientationScanner;
import io.gallero.sdk.tiff.TIFFWriter;

import javax.inject.Singleton;

/**
 * The SDK's root graph, built by {@link DaggerSdkComponent}. GalleroSDK holds the one instance of
 * the process.
 */
@Singleton
@Component(modules = {AndroidModule.class, GalleroSdkModule.class, SdkStorageModule.class})
public interface SdkComponent {
    GalleroBarcodeDetector barcodeDetector();

    BlobFactory blobFactory();

    // Method names play no part in resolution; Dagger matches by return type alone, so blobManger
    // returns the BlobManager binding.
    BlobManager blobManger();

    BlurEstimator blurEstimator();

    BusinessCardsImageProcessor businessCardsImageProcessor();

    ChequeScanner chequeScanner();

    Cleaner cleaner();

    ContourDetector contourDetector();

    DCScanner dcScanner();

    DocumentProcessor documentProcessor();

    DraftPagesRepository draftPagesRepository();

    FilterPredictor filterPredictor();

    GenericTextRecognizer genericTextRecognizer();

    HealthInsuranceCardScanner hicScanner();

    IdCardFileStorage idCardFileStorage();

    IdCardScanner idCardScanner();

    ImageProcessor imageProcessor();

    MRZScanner mrzScanner();

    MultipleObjectsDetector multipleObjectsDetector();

    NfcPassportFileStorage nfcPassportFileStorage();

    OpticalCharacterRecognizer ocrRecogniser();

    PageProcessor pageProcessor();

    PassportNfcScanner passportNfcScanner();

    PayFormScanner payFormScanner();

    PDFRenderer pdfRenderer();

    Application provideApplication();

    // Despite the prefix, this and the other provide-named methods below are plain provision
    // methods on the component, with no @Provides.
    BarcodeFileStorage provideBarcodeFileStorage();

    Context provideContext();

    // Returns the singleton DraftPageStorage, rooted in the same SDK files directory as the page
    // storage.
    DraftPageStorage provideDraftPageStorage();

    PageFileStorage providePageFileStorage();

    // Returns the single PageStorage instance, the same one that providePageFileStorage()'s result
    // wraps.
    PageStorage providePageStorage();

    PageStorageProcessor providePageStorageProcessor();

    // Returns whatever SdkStorageModule.pageStorageSettings held when the graph first needed it;
    // later reassignments of that field are not seen.
    PageStorageSettings providePageStorageSettings();

    SapManager sapManager();

    TextOrientationScanner textOrientationScanner();

    TIFFWriter tiffWriter();
}
