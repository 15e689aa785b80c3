package io.gallero.sdk.ui.di.modules;

import dagger.Module;
import dagger.Provides;

import io.gallero.sdk.ui.di.BackgroundTaskScheduler;
import io.gallero.sdk.ui.di.UiScheduler;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** The two Schedulers of the screens: blocking background work, and the main thread. */
@Module
public class RXModule {
    @Provides
    @BackgroundTaskScheduler
    public Scheduler provideBackgroundTaskScheduler() {
        // The io() pool grows as needed, so blocking calls do not wait on each other.
        return Schedulers.io();
    }

    @Provides
    @UiScheduler
    public Scheduler provideUiScheduler() {
        // Observers on this scheduler run on the Android main thread.
        return AndroidSchedulers.mainThread();
    }
}
