// Stand-in for the StartApp SDK's StartAppNativeAd, which no registry here serves: an ad service
// can't be reached from here, so every load fails and no ad is ever received.
package com.startapp.android.publish.ads.nativead

import android.app.Activity
import com.startapp.android.publish.adsCommon.Ad
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener

class StartAppNativeAd(activity: Activity) : Ad() {
    val nativeAds: List<NativeAdDetails> = emptyList()

    fun loadAd(preferences: NativeAdPreferences, listener: AdEventListener) {
        listener.onFailedToReceiveAd(this)
    }
}
