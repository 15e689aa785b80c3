/*
 * Dagger module exposing the application, and handles taken from it, to the SDK graph. GalleroSDK
 * builds one of these for each component, passing the application it resolved from the caller's
 * context, so every handle provided here belongs to that application. Singleton-scoped bindings
 * are created once per component; the unscoped ones run their method again on each injection.
 */
package io.gallero.sdk.di;

import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The app's Android handles. The shared preferences are the app's default ones, where
 * GalleroSDKInitializer stores the licence key and the SDK paths.
 */
@Module
public class AndroidModule {
    private final Application application;

    public AndroidModule(Application application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public Application providesApplication() {
        return application;
    }

    /**
     * Context requests resolve to the application itself, so services that keep a context never
     * hold on to an activity.
     */
    @Provides
    @Singleton
    public Context providesContext() {
        return application;
    }

    @Provides
    @Singleton
    public ActivityManager providesActivityManager() {
        return (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Provides
    @Singleton
    public AssetManager providesAssetManager() {
        return application.getAssets();
    }

    @Provides
    @Singleton
    public SharedPreferences providesSharedPreferences() {
        // The blob and document store strategies, BlobsStorage and both draft extractors in the
        // SDK module read this one instance within a component.
        return PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * Unscoped, so getSystemService is called again for each injection.
     */
    @Provides
    public DownloadManager providesDownloadManager() {
        return (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Provides
    public PackageManager providesPackageManager() {
        return application.getPackageManager();
    }

    @Provides
    public Resources providesResources() {
        return application.getResources();
    }
}
