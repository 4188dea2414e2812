/*
 * Turns the Facebook native ad listener callbacks into one Rx stream: each callback builds the
 * matching FbAdEvent and pushes it to onAdEvent.
 */
package com.brirotra.batteryup.ad.facebook

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener

import io.reactivex.subjects.PublishSubject

class RxFbAdListener : NativeAdListener {
    /**
     * A PublishSubject replays nothing, so subscribers see only events fired after they subscribe.
     */
    val onAdEvent = PublishSubject.create<FbAdEvent>()

    override fun onMediaDownloaded(ad: Ad) {
        onAdEvent.onNext(FbAdEvent.OnMediaDownloaded(ad))
    }

    override fun onError(ad: Ad, adError: AdError) {
        onAdEvent.onNext(FbAdEvent.OnError(ad, adError))
    }

    override fun onAdLoaded(ad: Ad) {
        onAdEvent.onNext(FbAdEvent.OnAdLoaded(ad))
    }

    override fun onAdClicked(ad: Ad) {
        onAdEvent.onNext(FbAdEvent.OnAdClicked(ad))
    }

    override fun onLoggingImpression(ad: Ad) {
        onAdEvent.onNext(FbAdEvent.OnLoggingImpression(ad))
    }
}
