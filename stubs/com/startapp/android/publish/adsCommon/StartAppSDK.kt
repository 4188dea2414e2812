// Stand-in for the StartApp SDK's StartAppSDK, which no registry here serves: an ad service, so it
// only lets the app's code run and starts nothing.
package com.startapp.android.publish.adsCommon

import android.app.Activity

object StartAppSDK {
    fun init(activity: Activity, appId: String, returnAdsEnabled: Boolean) = Unit
}
