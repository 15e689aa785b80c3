package io.gallero.sdk.persistance

import android.app.Application

/** File storage of the ID card screens; the graph provides it, no caller reads it yet. */
class IdCardFileStorage(application: Application)
