package io.gallero.sdk.ui.di.modules;

import dagger.Module;
import dagger.Provides;

import io.gallero.sdk.ui.utils.navigator.Navigable;
import io.gallero.sdk.ui.utils.navigator.Navigator;

/**
 * Provides the Navigator of the screen fragment that builds the component, so its presenter's
 * navigation events reach the fragment's own navigator. The components memoize the binding.
 */
@Module
public class NavigatorModule {
    private final Navigable navigable;

    public NavigatorModule(Navigable navigable) {
        this.navigable = navigable;
    }

    @Provides
    public Navigator providesNavigator() {
        // Read from the Navigable when the binding is requested, so the fragment's Navigator must
        // exist before injection.
        return navigable.getNavigator();
    }
}
