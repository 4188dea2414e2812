/*
 * Keeps one nullable String under keyName in the shared "local" preferences file, next to the
 * LongValue entries.
 */
package com.brirotra.batteryup.scheduler

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

open class StringValue(context: Context, private val keyName: String) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("local", Context.MODE_PRIVATE)

    fun get(): String? =
        prefs.getString(keyName, null)

    @SuppressLint("ApplySharedPref")
    fun set(value: String) {
        // commit blocks until the value is written.
        prefs.edit().apply {
            putString(keyName, value)
        }.commit()
    }
}
