/*
 * Stores the consent flag in the private "local" preferences file, and reads it as false until it
 * has been set.
 */
package com.brirotra.batteryup.gdpr

import android.annotation.SuppressLint
import android.content.Context

class GDPRAccepted(val context: Context) {
    private val prefs = context.getSharedPreferences("local", Context.MODE_PRIVATE)

    fun get(): Boolean {
        return prefs.getBoolean(KEY_GDPR_ACCEPTED, false)
    }

    @SuppressLint("ApplySharedPref")
    fun set(accepted: Boolean) {
        val edit = prefs.edit()
        edit.putBoolean(KEY_GDPR_ACCEPTED, accepted)
        // commit writes synchronously, so the value is saved by the time set returns.
        edit.commit()
    }

    companion object {
        private const val KEY_GDPR_ACCEPTED = "gdpr_accepted"
    }
}
