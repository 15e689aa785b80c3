/*
 * Defines the contract for an editable polygon view: user actions leave through Listener
 * callbacks. State carries the image, polygon, detected lines, rotation and loading signals as
 * RxJava processors that the view observes, next to plain mutable flags.
 */
package io.gallero.sdk.ui.view.edit

import android.graphics.Bitmap
import android.graphics.PointF

import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.PublishProcessor
import io.gallero.sdk.core.contourdetector.Line2D
import io.gallero.sdk.entity.RotationType
import io.gallero.sdk.ui.utils.StatelessView
import io.gallero.sdk.ui.utils.events.Signal

interface IEditPolygonView : StatelessView<IEditPolygonView.State> {
    interface Listener {
        fun save()
        fun detect()
        fun rotate()
        fun reset()
        fun cancel()
        fun selectedPolygonStateChanged(isFullPolygonSelected: Boolean)

        fun cancelLicenseInvalid()

        companion object {
            // Every callback has an empty body, so a view can hold this in place of a real
            // listener and call it without null checks.
            val NULL: Listener = object : Listener {
                override fun save() {
                }

                override fun detect() {
                }

                override fun rotate() {
                }

                override fun reset() {
                }

                override fun cancel() {
                }

                override fun selectedPolygonStateChanged(isFullPolygonSelected: Boolean) {}

                override fun cancelLicenseInvalid() {}
            }
        }
    }

    class State {
        var needDetect: Boolean = true
        /**
         * PublishProcessor emits only to subscribers present at emission time, so a late
         * subscriber misses earlier loading signals.
         */
        val loadingStarted: PublishProcessor<Signal> = PublishProcessor.create()
        val loadingFinished: PublishProcessor<Signal> = PublishProcessor.create()
        /**
         * BehaviorProcessor replays its latest value to each new subscriber, so values can be
         * pushed before the view subscribes.
         */
        val polygonSet: BehaviorProcessor<Signal> = BehaviorProcessor.create()
        var rotation: RotationType = RotationType.ROTATION_0
        val rotate: PublishProcessor<Signal> = PublishProcessor.create()
        val polygon: BehaviorProcessor<List<PointF>> = BehaviorProcessor.create()
        val image: BehaviorProcessor<Bitmap> = BehaviorProcessor.create()
        val horizontal: BehaviorProcessor<List<Line2D>> = BehaviorProcessor.create()
        val vertical: BehaviorProcessor<List<Line2D>> = BehaviorProcessor.create()

        val fullPolygonSelected: BehaviorProcessor<Boolean> = BehaviorProcessor.create()

        companion object {
            // resetDefault replaces this reference; code still holding the old State keeps its
            // processors and their values.
            var DEFAULT = State()

            fun resetDefault() {
                DEFAULT = State()
            }
        }
    }

    fun setListener(listener: Listener)
    fun getPolygon(): List<PointF>
}
