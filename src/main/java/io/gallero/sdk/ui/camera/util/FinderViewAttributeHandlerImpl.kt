/*
 * Reads the finder view id from the view's XML attributes once, at construction, and returns it
 * from getFinderViewId, falling back to the finder overlay id when nothing was read.
 */
package io.gallero.sdk.ui.camera.util

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.IdRes
import io.gallero.sdk.base.R

class FinderViewAttributeHandlerImpl(context: Context, attrs: AttributeSet?) : FinderViewAttributeHandler {
    @IdRes
    private var finderViewId = View.NO_ID

    init {
        attrs?.apply {
            with(context.obtainStyledAttributes(this, R.styleable.IGalleroCameraView, 0, 0)) {
                try {
                    finderViewId = getResourceId(
                        R.styleable.IGalleroCameraView_finder_view_id,
                        R.id.finder_overlay
                    )
                } finally {
                    recycle()
                }
            }
        }
    }

    /**
     * A null attribute set leaves finderViewId at NO_ID, so the default overlay id is returned.
     */
    override fun getFinderViewId(): Int = if (finderViewId != View.NO_ID) finderViewId else R.id.finder_overlay

}
