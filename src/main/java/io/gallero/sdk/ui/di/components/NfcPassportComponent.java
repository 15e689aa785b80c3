package io.gallero.sdk.ui.di.components;

import androidx.annotation.Nullable;

import dagger.BindsInstance;
import dagger.Component;

import io.gallero.sdk.ui.di.modules.MRZModule;
import io.gallero.sdk.ui.di.modules.NavigatorModule;
import io.gallero.sdk.ui.view.interactor.CheckCameraPermissionUseCase;
import io.gallero.sdk.ui.view.mrz.MRZCameraPresenter;
import io.gallero.sdk.ui.view.nfc.NfcPassportPresenter;
import io.gallero.sdk.ui.view.nfc.PassportPhotoSaveCallback;

/**
 * The passport screen's presenters: the MRZ camera's and the chip's, both on the one
 * MrzScanningSession of MRZModule and the fragment's navigator; the host's photo callback, if any.
 */
@Component(dependencies = SDKUIComponent.class, modules = {NavigatorModule.class, MRZModule.class})
public interface NfcPassportComponent {
    // Both presenters come from this one component, so they get the same session object that
    // MRZModule holds.
    MRZCameraPresenter mrzCameraPresenter();

    NfcPassportPresenter nfcPassportPresenter();

    CheckCameraPermissionUseCase checkCameraPermissionUseCase();

    @Component.Builder
    interface Builder {
        Builder sDKUIComponent(SDKUIComponent sDKUIComponent);

        Builder navigatorModule(NavigatorModule navigatorModule);

        Builder mRZModule(MRZModule mRZModule);

        @BindsInstance
        Builder passportPhotoSaveCallback(@Nullable PassportPhotoSaveCallback passportPhotoSaveCallback);

        NfcPassportComponent build();
    }
}
