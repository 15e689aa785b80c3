/*
 * Serves the NFC passport screen through provision methods instead of inject(): each call to
 * checkCameraPermissionUseCase(), mrzCameraPresenter() or nfcPassportPresenter() constructs new
 * objects. The parent SDKUIComponent supplies the context, scanner, storage and background
 * scheduler on every call. MRZModule supplies the session through its factory's static method.
 * Only the navigator is memoized, so both presenters from one component share a Navigator.
 */
package io.gallero.sdk.ui.di.components;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.gallero.sdk.ui.di.modules.MRZModule;
import io.gallero.sdk.ui.di.modules.MRZModule_ProvidesMrzScanningSessionFactory;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule_ProvidesNavigatorFactory;
import io.gallero.sdk.ui.utils.navigator.Navigator;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.mrz.MRZCameraPresenter;
import io.gallero.sdk.ui.view.nfc.NfcPassportPresenter;
import io.gallero.sdk.ui.view.nfc.PassportPhotoSaveCallback;
import io.gallero.sdk.ui.view.nfc.interactor.CheckNfcStateUseCase;
import io.gallero.sdk.ui.view.nfc.interactor.ProcessNfcTagUseCase;
import io.gallero.sdk.ui.view.nfc.interactor.SaveNfcPassportImageUseCase;

import javax.inject.Provider;

/**
 * Hand-written in the style of Dagger's generated code for NfcPassportComponent: the SDK services
 * come from the SDKUIComponent, the navigator from NavigatorModule and the session from MRZModule,
 * so both presenters share one session.
 */
public final class DaggerNfcPassportComponent implements NfcPassportComponent {
  private final SDKUIComponent sDKUIComponent;

  private final MRZModule mRZModule;

  /**
   * May be null: the builder neither null-checks nor requires it, and the value is passed to
   * NfcPassportPresenter as it is.
   */
  private final PassportPhotoSaveCallback passportPhotoSaveCallback;

  private Provider<Navigator> providesNavigatorProvider;

  private DaggerNfcPassportComponent(NavigatorModule navigatorModuleParam, MRZModule mRZModuleParam,
      SDKUIComponent sDKUIComponentParam, PassportPhotoSaveCallback passportPhotoSaveCallbackParam) {
    this.sDKUIComponent = sDKUIComponentParam;
    this.mRZModule = mRZModuleParam;
    this.passportPhotoSaveCallback = passportPhotoSaveCallbackParam;
    // Set in the constructor, with no initialize() step. Through DoubleCheck, the first get()
    // calls NavigatorModule and later calls reuse that Navigator.
    this.providesNavigatorProvider = DoubleCheck.provider(NavigatorModule_ProvidesNavigatorFactory.create(navigatorModuleParam));
  }

  /**
   * Returns the interface type, so callers configure the component only through
   * NfcPassportComponent.Builder's methods.
   */
  public static NfcPassportComponent.Builder builder() {
    return new Builder();
  }

  @Override
  public CheckCameraPermissionUseCase checkCameraPermissionUseCase() {
    // Builds a new instance on every call. mrzCameraPresenter() also calls this method, so its
    // presenter holds a different use case from one a caller requests here.
    return new CheckCameraPermissionUseCase(Preconditions.checkNotNull(sDKUIComponent.context(), "Cannot return null from a non-@Nullable component method"));
  }

  @Override
  public MRZCameraPresenter mrzCameraPresenter() {
    // Each call builds a new presenter and asks MRZModule for a session again. The session is
    // whatever providesMrzScanningSession returns on that call.
    return new MRZCameraPresenter(checkCameraPermissionUseCase(), providesNavigatorProvider.get(), MRZModule_ProvidesMrzScanningSessionFactory.providesMrzScanningSession(mRZModule));
  }

  @Override
  public NfcPassportPresenter nfcPassportPresenter() {
    // Arguments follow NfcPassportPresenter's constructor: navigator, background scheduler, NFC
    // state check, tag processing, image saving, photo callback, session. Every use case is new
    // per call, and a null from the parent throws NullPointerException before construction.
    return new NfcPassportPresenter(providesNavigatorProvider.get(),
        Preconditions.checkNotNull(sDKUIComponent.provideBackgroundTaskScheduler(), "Cannot return null from a non-@Nullable component method"),
        new CheckNfcStateUseCase(Preconditions.checkNotNull(sDKUIComponent.context(), "Cannot return null from a non-@Nullable component method")),
        new ProcessNfcTagUseCase(Preconditions.checkNotNull(sDKUIComponent.passportNfcScanner(), "Cannot return null from a non-@Nullable component method")),
        new SaveNfcPassportImageUseCase(Preconditions.checkNotNull(sDKUIComponent.nfcPassportFileStorage(), "Cannot return null from a non-@Nullable component method")),
        passportPhotoSaveCallback, MRZModule_ProvidesMrzScanningSessionFactory.providesMrzScanningSession(mRZModule));
  }

  private static final class Builder implements NfcPassportComponent.Builder {
    private SDKUIComponent sDKUIComponent;

    private NavigatorModule navigatorModule;

    private MRZModule mRZModule;

    private PassportPhotoSaveCallback passportPhotoSaveCallback;

    @Override
    public Builder sDKUIComponent(SDKUIComponent sDKUIComponent) {
      this.sDKUIComponent = Preconditions.checkNotNull(sDKUIComponent);
      return this;
    }

    @Override
    public Builder navigatorModule(NavigatorModule navigatorModule) {
      this.navigatorModule = Preconditions.checkNotNull(navigatorModule);
      return this;
    }

    @Override
    public Builder mRZModule(MRZModule mRZModule) {
      this.mRZModule = Preconditions.checkNotNull(mRZModule);
      return this;
    }

    @Override
    public Builder passportPhotoSaveCallback(PassportPhotoSaveCallback passportPhotoSaveCallback) {
      // Unlike the other setters this one has no checkNotNull, so null is accepted and stored.
      this.passportPhotoSaveCallback = passportPhotoSaveCallback;
      return this;
    }

    @Override
    public NfcPassportComponent build() {
      // The callback is not among these checks, so build() succeeds without it. A missing
      // SDKUIComponent is reported first.
      Preconditions.checkBuilderRequirement(sDKUIComponent, SDKUIComponent.class);
      Preconditions.checkBuilderRequirement(navigatorModule, NavigatorModule.class);
      Preconditions.checkBuilderRequirement(mRZModule, MRZModule.class);
      return new DaggerNfcPassportComponent(navigatorModule, mRZModule, sDKUIComponent, passportPhotoSaveCallback);
    }
  }
}
