/*
 * Takes a Context and SharedPreferences as plain constructor parameters and declares no members.
 */
package io.gallero.sdk.persistence

import android.content.Context
import android.content.SharedPreferences

class DocumentStoreStrategy(context: Context, preferences: SharedPreferences)
