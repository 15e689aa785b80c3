/*
 * Adapts an SdkComponent into the SDKUIComponent that the screen components depend on. Each
 * service getter forwards to the SdkComponent on every call and wraps the result in
 * Preconditions.checkNotNull, so a null from the SDK surfaces as a NullPointerException at this
 * boundary. Nothing is cached here, so instance identity follows the SdkComponent. The two
 * Schedulers are the exception: they come from RXModule through static factory methods. Use
 * builder(), optionally rXModule(), then the required sdkComponent() and finally build().
 */
package io.gallero.sdk.ui.di.components;

import android.content.Context;

import dagger.internal.Preconditions;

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
import io.gallero.sdk.ui.di.modules.RXModule;
import io.gallero.sdk.ui.di.modules.RXModule_ProvideBackgroundTaskSchedulerFactory;
import io.gallero.sdk.ui.di.modules.RXModule_ProvideUiSchedulerFactory;
import io.reactivex.Scheduler;

/**
 * Hand-written in the style of Dagger's generated code for SDKUIComponent: every SDK service is
 * read from the SdkComponent on each call (the SdkComponent scopes them), the Schedulers come from
 * RXModule. The UI names differ from the SdkComponent's in places (pageFileStorage() is
 * providePageFileStorage(), context() is provideContext()).
 */
public final class DaggerSDKUIComponent implements SDKUIComponent {
  /**
   * The one source of SDK services; the getters keep no state of their own.
   */
  private final SdkComponent sdkComponent;

  /**
   * Either the module passed to the builder or the default instance the builder created.
   */
  private final RXModule rXModule;

  private DaggerSDKUIComponent(RXModule rXModuleParam, SdkComponent sdkComponentParam) {
    this.sdkComponent = sdkComponentParam;
    this.rXModule = rXModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public Context context() {
    // Forwards to provideContext(). If the SDK returns null, this throws NullPointerException with
    // the message.
    return Preconditions.checkNotNull(sdkComponent.provideContext(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public ContourDetector contourDetector() {
    return Preconditions.checkNotNull(sdkComponent.contourDetector(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public PageProcessor pageProcessor() {
    return Preconditions.checkNotNull(sdkComponent.pageProcessor(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public PageFileStorage pageFileStorage() {
    // A null here would otherwise flow into page storage consumers such as the multiple-objects
    // save use case; checkNotNull stops it at this point.
    return Preconditions.checkNotNull(sdkComponent.providePageFileStorage(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public DraftPagesRepository draftPagesRepository() {
    return Preconditions.checkNotNull(sdkComponent.draftPagesRepository(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public BarcodeFileStorage barcodeFileStorage() {
    // Another renamed forward: barcodeFileStorage() reads provideBarcodeFileStorage().
    return Preconditions.checkNotNull(sdkComponent.provideBarcodeFileStorage(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public MRZScanner mrzScanner() {
    return Preconditions.checkNotNull(sdkComponent.mrzScanner(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public HealthInsuranceCardScanner hicScanner() {
    return Preconditions.checkNotNull(sdkComponent.hicScanner(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public GenericTextRecognizer genericTextRecognizer() {
    return Preconditions.checkNotNull(sdkComponent.genericTextRecognizer(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public MultipleObjectsDetector multipleObjectsDetector() {
    // The multiple-objects component reads the detector through this getter on every provider
    // get().
    return Preconditions.checkNotNull(sdkComponent.multipleObjectsDetector(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public IdCardScanner idCardScanner() {
    return Preconditions.checkNotNull(sdkComponent.idCardScanner(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public IdCardFileStorage idCardFileStorage() {
    return Preconditions.checkNotNull(sdkComponent.idCardFileStorage(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public PassportNfcScanner passportNfcScanner() {
    // Read by the NFC passport component each time it builds a tag processing use case.
    return Preconditions.checkNotNull(sdkComponent.passportNfcScanner(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public NfcPassportFileStorage nfcPassportFileStorage() {
    return Preconditions.checkNotNull(sdkComponent.nfcPassportFileStorage(), "Cannot return null from a non-@Nullable component method");
  }

  @Override
  public Scheduler provideBackgroundTaskScheduler() {
    // No checkNotNull here, unlike the SDK getters. The RXModule factory method runs on every
    // request, so whether one Scheduler instance is reused is up to RXModule.
    return RXModule_ProvideBackgroundTaskSchedulerFactory.provideBackgroundTaskScheduler(rXModule);
  }

  @Override
  public Scheduler provideUiScheduler() {
    // Like the background scheduler, this is read fresh from RXModule on each call with no null
    // check at this level.
    return RXModule_ProvideUiSchedulerFactory.provideUiScheduler(rXModule);
  }

  @Override
  public PageStorageProcessor pageStorageProcessor() {
    // Renamed forward: pageStorageProcessor() reads providePageStorageProcessor().
    return Preconditions.checkNotNull(sdkComponent.providePageStorageProcessor(), "Cannot return null from a non-@Nullable component method");
  }

  public static final class Builder {
    private RXModule rXModule;

    private SdkComponent sdkComponent;

    private Builder() {
    }

    public Builder rXModule(RXModule rXModule) {
      // A null argument throws NullPointerException immediately. Leave rXModule() uncalled to get
      // the default instead.
      this.rXModule = Preconditions.checkNotNull(rXModule);
      return this;
    }

    public Builder sdkComponent(SdkComponent sdkComponent) {
      // Null is rejected at set time, so build() only needs to catch a value that was never set.
      this.sdkComponent = Preconditions.checkNotNull(sdkComponent);
      return this;
    }

    /**
     * The SdkComponent is required: build() throws IllegalStateException if it was never set.
     * RXModule is optional and falls back to a default instance.
     */
    public SDKUIComponent build() {
      // The default is stored in the builder field, so calling build() twice without rXModule()
      // gives both components the same RXModule instance.
      if (rXModule == null) {
        this.rXModule = new RXModule();
      }
      // Checked after the default is filled in, so only a missing SdkComponent can fail the build.
      Preconditions.checkBuilderRequirement(sdkComponent, SdkComponent.class);
      return new DaggerSDKUIComponent(rXModule, sdkComponent);
    }
  }
}
