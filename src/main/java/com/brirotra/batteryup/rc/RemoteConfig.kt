/*
 * Wraps Firebase Remote Config to choose which ad network the app uses. initialize sets up the
 * Firebase app, applies a one-hour minimum fetch interval and starts a fetch. fetch only repeats
 * the fetch, and getAdvNet reads whatever "nets" value was last activated.
 */
package com.brirotra.batteryup.rc

import android.content.Context
import com.brirotra.batteryup.ad.AdvNets
import com.brirotra.batteryup.ad.safeValueOf
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class RemoteConfig(private val applicationContext: Context) {

    private val firebaseRC: FirebaseRemoteConfig by lazy { FirebaseRemoteConfig.getInstance() }

    fun initialize() {
        // The default Firebase app must exist before the lazy firebaseRC first calls getInstance
        // in the block below.
        FirebaseApp.initializeApp(applicationContext)

        with(firebaseRC) {
            val settings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
            setConfigSettingsAsync(settings)

            // The result is not awaited, so until a fetch activates, getString returns the default
            // value.
            fetchAndActivate()
                .addOnCompleteListener { }
        }
    }

    fun fetch() {
        with(firebaseRC) {
            fetchAndActivate()
                .addOnCompleteListener { }
        }
    }

    fun getAdvNet(): AdvNets {
        // Whenever safeValueOf yields null, ADMOB is used.
        return safeValueOf(firebaseRC.getString("nets")) ?: AdvNets.ADMOB
    }
}
