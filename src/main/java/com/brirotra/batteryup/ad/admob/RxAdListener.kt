/*
 * Turns AdMob AdListener callbacks into AdEvent values on a PublishSubject, so several subscribers
 * can react to one ad. Only subscribers present when an event fires receive it. Events are not
 * replayed, and the stream never completes or errors.
 */
package com.brirotra.batteryup.ad.admob

import com.google.android.gms.ads.AdListener
import io.reactivex.subjects.PublishSubject

class RxAdListener: AdListener() {

    val onAdEvent =  PublishSubject.create<AdEvent>()

    override fun onAdLoaded() {
        onAdEvent.onNext(AdEvent.OnAdLoaded)
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        onAdEvent.onNext(AdEvent.OnAdFailedToLoad(errorCode))
    }

    override fun onAdOpened() {
        onAdEvent.onNext(AdEvent.OnAdOpened)
    }

    override fun onAdLeftApplication() {
        onAdEvent.onNext(AdEvent.OnAdLeftApplication)
    }

    override fun onAdClosed() {
        onAdEvent.onNext(AdEvent.OnAdClosed)
    }

    override fun onAdClicked() {
        onAdEvent.onNext(AdEvent.OnAdClicked)
    }

    override fun onAdImpression() {
        onAdEvent.onNext(AdEvent.OnAdImpression)
    }
}
