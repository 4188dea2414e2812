/*
 * Keeps one Long under keyName in the "local" preferences file. StringValue uses the same file, so
 * two values with the same key name would overwrite each other.
 */
package com.brirotra.batteryup.scheduler

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

open class LongValue(context: Context, private val keyName: String) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("local", Context.MODE_PRIVATE)

    fun get(): Long =
        prefs.getLong(keyName, -1)

    @SuppressLint("ApplySharedPref")
    fun set(time: Long) {
        // commit writes to disk before set returns.
        prefs.edit().apply {
            putLong(keyName, time)
        }.commit()
    }
}
