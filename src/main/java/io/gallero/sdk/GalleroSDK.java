/*
 * Gives apps one object through which to reach the SDK's services. The constructor takes any
 * context, resolves its application and fetches the Dagger component from a static per-process
 * cache. Each accessor then asks that component for the service. Whether the caller gets a shared
 * or a new object depends on the binding's scope in the modules: MRZScanner is a singleton, for
 * example, while ContourDetector is built on each call.
 */
package io.gallero.sdk;

import android.app.Application;
import android.content.Context;

import io.gallero.sdk.barcode.GalleroBarcodeDetector;
import io.gallero.sdk.blob.BlobFactory;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.core.contourdetector.ContourDetector;
import io.gallero.sdk.dcscanner.DCScanner;
import io.gallero.sdk.di.AndroidModule;
import io.gallero.sdk.di.DaggerSdkComponent;
import io.gallero.sdk.di.GalleroSdkModule;
import io.gallero.sdk.di.SdkComponent;
import io.gallero.sdk.di.SdkStorageModule;
import io.gallero.sdk.mrzscanner.MRZScanner;
import io.gallero.sdk.payformscanner.PayFormScanner;
import io.gallero.sdk.process.ImageProcessor;

import io.reactivex.Single;

/**
 * Entry to the SDK's services. All instances share the one service graph of the process, built on
 * first use.
 */
public class GalleroSDK {
    /**
     * The application the cached component was built for. It is compared by identity to decide
     * whether the cache still fits.
     */
    private static Application processApplication;
    private static SdkComponent processComponent;

    /**
     * Fixed at construction. If a later GalleroSDK is made for another application, the static
     * cache moves to a new component, but this instance keeps the one it got.
     */
    private final SdkComponent sdkComponent;

    public GalleroSDK(Context context) {
        sdkComponent = component((Application) context.getApplicationContext());
    }

    private static synchronized SdkComponent component(Application application) {
        // Builds on first use, and rebuilds when the caller's application is a different object
        // from the cached one. The method is synchronized, so constructors running at the same
        // time never build two graphs.
        if (processComponent == null || processApplication != application) {
            processApplication = application;
            processComponent = DaggerSdkComponent.builder()
                    .androidModule(new AndroidModule(application))
                    .galleroSdkModule(new GalleroSdkModule())
                    .sdkStorageModule(new SdkStorageModule(application))
                    .build();
        }
        return processComponent;
    }

    public SdkComponent getSdkComponent() {
        return sdkComponent;
    }

    public BlobManager blobManager() {
        return sdkComponent.blobManger();
    }

    public BlobFactory blobFactory() {
        return sdkComponent.blobFactory();
    }

    public GalleroBarcodeDetector barcodeDetector() {
        return sdkComponent.barcodeDetector();
    }

    public ContourDetector contourDetector() {
        return sdkComponent.contourDetector();
    }

    public MRZScanner mrzScanner() {
        return sdkComponent.mrzScanner();
    }

    /** The MRZ scanner, built when subscribed to. */
    public Single<MRZScanner> getMrzScanner() {
        // fromCallable defers the lookup until subscription, so building the scanner runs on the
        // subscriber's scheduler and any exception reaches onError instead of being thrown here.
        return Single.fromCallable(this::mrzScanner);
    }

    public DCScanner dcScanner() {
        return sdkComponent.dcScanner();
    }

    public ImageProcessor imageProcessor() {
        return sdkComponent.imageProcessor();
    }

    public PayFormScanner payFormScanner() {
        return sdkComponent.payFormScanner();
    }
}
