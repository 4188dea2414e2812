/*
 * Loads a native ad from AdMob, StartApp or both, as getAdvNet() selects, and publishes each
 * result on a BehaviorSubject. Nothing loads until reload(activity) runs. Each call replaces
 * nativeAdv with a new subject, so subscribers must read the field again after a reload. Under ALL
 * both loads emit into the same subject. Whichever ad arrives later is the value new subscribers
 * receive. AdMob listener events are also sent to analytics.
 */
package com.brirotra.batteryup.ad.admob

import android.app.Activity
import android.content.Context
import com.brirotra.batteryup.App
import com.brirotra.batteryup.ad.AdvNets
import com.brirotra.batteryup.analytic.Analytic
import com.brirotra.batteryup.analytic.entities.UserEvent
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.startapp.android.publish.ads.nativead.NativeAdPreferences
import com.startapp.android.publish.ads.nativead.StartAppNativeAd
import com.startapp.android.publish.adsCommon.Ad
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject

class AdNativeHelper(
    val context: Context,
    val nativeId: String,
    val analytic: Analytic
) {

    private lateinit var nativeAdmobLoader: AdLoader
    private val disposables = CompositeDisposable()
    /**
     * Null until the first reload; the BehaviorSubject replays the latest ad to subscribers that
     * join late.
     */
    var nativeAdv: BehaviorSubject<NativeAdv>? = null

    /**
     * The subject is created before either load starts, so every callback has a target.
     */
    private fun initNative(activity: Activity) {
        val advNet = App.instance.rc.getAdvNet()
        nativeAdv = BehaviorSubject.create<NativeAdv>()
        when (advNet) {
            AdvNets.STARTAPP -> initStartapp(activity, nativeAdv!!)
            AdvNets.ALL -> {
                initAdmob(nativeAdv!!)
                initStartapp(activity, nativeAdv!!)
            }
            AdvNets.ADMOB -> initAdmob(nativeAdv!!)
        }
    }

    private fun initAdmob(nativeAdv: BehaviorSubject<NativeAdv>) {
        val adListener = RxAdListener()
        disposables += adListener.onAdEvent.subscribe { analytic.track(UserEvent.NativeAdmobEvent(it)) }
        // Each loaded ad is pushed as NativeAdv.Admob; the loader field is replaced on every
        // reload.
        nativeAdmobLoader = AdLoader.Builder(context, nativeId)
            .forUnifiedNativeAd { unifiedNativeAd ->
                nativeAdv.onNext(NativeAdv.Admob(unifiedNativeAd))
            }
            .withAdListener(adListener)
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build().apply {
                // apply starts the request as soon as the loader is built.
                loadAd(AdRequest.Builder().build())
            }
    }

    private fun initStartapp(activity: Activity, nativeAdv: BehaviorSubject<NativeAdv>) {
        // StartApp is given the activity passed to reload, not the stored context.
        val nativeAd = StartAppNativeAd(activity)
        nativeAd.loadAd(
            NativeAdPreferences()
                .setAdsNumber(1)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(2),
            object : AdEventListener {
                override fun onReceiveAd(ad: Ad) {
                    // An empty list emits nothing.
                    nativeAd.nativeAds.firstOrNull()?.let {
                        nativeAdv.onNext(NativeAdv.Startapp(it))
                    }
                }

                // A failure emits neither a value nor an error, so subscribers keep waiting.
                override fun onFailedToReceiveAd(ad: Ad) {}
            }
        )
    }

    fun reload(activity: Activity) {
        initNative(activity)
    }
}
