/*
 * Dagger module that binds page storage. Both stores share one directory, resolved once when the
 * module is constructed, and one settings object, and all four bindings are singletons for the
 * component.
 */
package io.gallero.sdk.di;

import android.app.Application;
import android.preference.PreferenceManager;

import dagger.Module;
import dagger.Provides;

import io.gallero.sdk.persistence.BlobStoreStrategy;
import io.gallero.sdk.persistence.DraftPageStorage;
import io.gallero.sdk.persistence.PageFileStorage;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.persistence.PageStorageSettings;

import java.io.File;

import javax.inject.Singleton;

/**
 * Page storage in the SDK files directory: the app's files folder, or the one given to
 * GalleroSDKInitializer.sdkFilesDirectory().
 */
@Module
public class SdkStorageModule {
    /** Set by GalleroSDKInitializer.usePageStorageSettings(). */
    public static PageStorageSettings pageStorageSettings = new PageStorageSettings();

    private final File sdkFilesDirectory;

    public SdkStorageModule(Application application) {
        // Resolves the directory through BlobStoreStrategy with the default shared preferences, so
        // it stays fixed for this module's lifetime.
        sdkFilesDirectory = new BlobStoreStrategy(application, PreferenceManager.getDefaultSharedPreferences(application))
                .getSdkFilesDirectory();
    }

    @Provides
    @Singleton
    public PageStorageSettings providePageStorageSettings() {
        // Reads the static field only on first request, so assign it before anything in the graph
        // needs these settings.
        return pageStorageSettings;
    }

    @Provides
    @Singleton
    public PageStorage providePageStorage(PageStorageSettings pageStorageSettings) {
        return new PageStorage(sdkFilesDirectory, pageStorageSettings);
    }

    @Provides
    @Singleton
    public DraftPageStorage provideDraftPageStorage(PageStorageSettings pageStorageSettings) {
        return new DraftPageStorage(sdkFilesDirectory, pageStorageSettings);
    }

    @Provides
    @Singleton
    public PageFileStorage providePageFileStorage(PageStorageProcessor processor, PageStorage storage) {
        // Wraps the singleton PageStorage rather than a new one, together with the injected
        // processor.
        return new PageFileStorage(processor, storage);
    }
}
