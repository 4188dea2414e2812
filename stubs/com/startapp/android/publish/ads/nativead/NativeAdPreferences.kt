// Stand-in for the StartApp SDK's NativeAdPreferences, which no registry here serves: no ad is ever
// loaded, so the preferences are taken and not kept.
package com.startapp.android.publish.ads.nativead

class NativeAdPreferences {
    fun setAdsNumber(number: Int) = this

    fun setAutoBitmapDownload(download: Boolean) = this

    fun setPrimaryImageSize(size: Int) = this
}
