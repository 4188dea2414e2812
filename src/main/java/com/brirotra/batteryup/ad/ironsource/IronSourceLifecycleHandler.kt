/*
 * Forwards pause and resume to IronSource only for SplashActivity and StartActivity, using type
 * checks inside Application activity lifecycle callbacks; the other callbacks do nothing.
 */
package com.brirotra.batteryup.ad.ironsource

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.brirotra.batteryup.screens.SplashActivity
import com.brirotra.batteryup.screens.StartActivity
import com.ironsource.mediationsdk.IronSource

class IronSourceLifecycleHandler : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity?) {
        // A null activity fails both type checks, so it never reaches IronSource.
        if (activity is SplashActivity || activity is StartActivity) {
            IronSource.onPause(activity)
        }
    }

    override fun onActivityResumed(activity: Activity?) {
        // Resume uses the same filter as pause, so IronSource calls stay paired per activity.
        if (activity is SplashActivity || activity is StartActivity) {
            IronSource.onResume(activity)
        }
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) = Unit
    override fun onActivityDestroyed(activity: Activity?) = Unit
    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity?) = Unit
    override fun onActivityStopped(activity: Activity?) = Unit
}
