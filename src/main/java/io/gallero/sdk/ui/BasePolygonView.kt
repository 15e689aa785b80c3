package io.gallero.sdk.ui

/** Marks the view that draws detected polygons over the preview, which the camera view fits to it. */
interface BasePolygonView
