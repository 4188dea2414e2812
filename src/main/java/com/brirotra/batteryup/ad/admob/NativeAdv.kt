/*
 * Wraps a loaded native ad together with its source network, so callers can branch on the
 * subclass.
 */
package com.brirotra.batteryup.ad.admob

import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.startapp.android.publish.ads.nativead.NativeAdDetails

sealed class NativeAdv {
    class Admob(
            val adv: UnifiedNativeAd
    ) : NativeAdv()

    class Startapp(
            val adv: NativeAdDetails
    ) : NativeAdv()
}
