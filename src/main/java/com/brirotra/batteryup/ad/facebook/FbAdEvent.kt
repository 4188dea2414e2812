/*
 * Wraps each Facebook native ad callback as a sealed event that carries its ad, plus the error for
 * failures.
 */
package com.brirotra.batteryup.ad.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError

sealed class FbAdEvent(val ad: Ad) {
    class OnMediaDownloaded(ad: Ad) : FbAdEvent(ad)
    class OnError(ad: Ad, val adError: AdError) : FbAdEvent(ad)
    class OnAdLoaded(ad: Ad) : FbAdEvent(ad)
    class OnAdClicked(ad: Ad) : FbAdEvent(ad)
    class OnLoggingImpression(ad: Ad) : FbAdEvent(ad)
}
