// Stand-in for the StartApp SDK's StartAppAd, which no registry here serves: it has no ad to show,
// so showAd shows nothing and answers false.
package com.startapp.android.publish.adsCommon

import android.content.Context

object StartAppAd {
    fun disableSplash() = Unit

    fun showAd(context: Context): Boolean = false
}
