/*
 * Keeps one flag, in the private "local" preferences file, for whether the permissions settings
 * were shown; set writes it and get reads it back.
 */
package com.brirotra.batteryup.permissions

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

class PermissionsSettingsWasShown(val context: Context) {

    companion object {

        private const val KEY_PERMISSIONS_SETTINGS_WAS_SHOWN: String = "permisions_settings_was_shown"
    }


    private val prefs: SharedPreferences = context.getSharedPreferences("local", Context.MODE_PRIVATE)


    @SuppressLint("ApplySharedPref")
    fun set(shown: Boolean) {

        // commit writes to disk before set returns, hence the ApplySharedPref suppression.
        prefs.edit().also {

            it.putBoolean(KEY_PERMISSIONS_SETTINGS_WAS_SHOWN, shown)
        }.commit()
    }

    fun get(): Boolean {

        // Reads false until set is first called.
        return prefs.getBoolean(KEY_PERMISSIONS_SETTINGS_WAS_SHOWN, false)
    }

}
