package io.gallero.sdk.ui.view.base

import androidx.fragment.app.Fragment
import io.gallero.sdk.ui.di.HasComponent

/** Base of the screens' fragments: their activity hands them its DI component. */
abstract class BaseFragment : Fragment() {

    /** The component of the hosting activity, which implements [HasComponent]. */
    protected fun <C> getSDKUIComponent(componentType: Class<C>): C =
        componentType.cast((activity as HasComponent<*>).component)
}
