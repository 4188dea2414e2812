/*
 * Shows interstitial ads from AdMob or StartApp and keeps the AdMob interstitial reloaded.
 * Construction builds the AdMob ad, attaches an RxAdListener and starts the first load. That
 * listener's events go to two subscriptions: one logs each event to analytics, the other reloads
 * after a close or a failed load. showInterstitial chooses the network from getAdvNet().
 */
package com.brirotra.batteryup.ad

import android.content.Context
import com.brirotra.batteryup.App
import com.brirotra.batteryup.ad.admob.AdEvent
import com.brirotra.batteryup.ad.admob.RxAdListener
import com.brirotra.batteryup.analytic.Analytic
import com.brirotra.batteryup.analytic.entities.UserEvent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.startapp.android.publish.adsCommon.StartAppAd
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class AdHelper(
  val context: Context,
  val interstitialId: String,
  val analytic: Analytic
) {

  /**
   * Assigned by initInterstitial during init, so it is set before any method can read it.
   */
  private lateinit var interstitialAd: InterstitialAd
  /**
   * Holds the subscription that drives reloads from the listener's events.
   */
  private var handleInterstitialDisposable: Disposable? = null
  private var logInterstitialDisposable: Disposable? = null

  init {
    initInterstitial()
  }

  /**
   * Returns whether an ad was shown. Under ALL with no AdMob ad loaded, the result is StartApp's;
   * under ADMOB the same case returns false, with no fallback.
   */
  fun showInterstitial() : Boolean {
    return when (App.instance.rc.getAdvNet()) {
      AdvNets.ALL -> if (isInterstitialLoaded()) {
        interstitialAd.show()
        true
      } else {
        StartAppAd.showAd(context)
      }
      AdvNets.STARTAPP ->StartAppAd.showAd(context)
      AdvNets.ADMOB -> if (isInterstitialLoaded()) {
        interstitialAd.show()
        true
      } else {
        false
      }
    }
  }

  private fun isInterstitialLoaded(): Boolean {
    return interstitialAd.isLoaded
  }

  private fun initInterstitial() {
    interstitialAd = InterstitialAd(context)
    interstitialAd.adUnitId = interstitialId
    val adListener = RxAdListener()
    // Every event is tracked, including failures with their error code.
    logInterstitialDisposable = adListener.onAdEvent
        .subscribe { analytic.track(UserEvent.InterstitialEvent(it)) }
    // Reload after the ad is closed, or a minute after a failed load; that timer ends on the main
    // thread, the only one where the SDK takes loadAd.
    handleInterstitialDisposable = adListener.onAdEvent
        .flatMapCompletable {
          // flatMapCompletable merges, so two failures within a minute start two timers and two
          // reloads. Loaded, opened and other events complete at once.
          when (it) {
            is AdEvent.OnAdClosed -> reloadAd()
            is AdEvent.OnAdFailedToLoad -> Completable
                .timer(1, TimeUnit.MINUTES, AndroidSchedulers.mainThread())
                .andThen(CompletableSource { observer -> reloadAd().subscribe(observer) })
            else -> Completable.complete()
          }
        }
        .subscribe()
    // Attached before the first loadAd so that load's events reach both subscriptions.
    interstitialAd.adListener = adListener
    interstitialAd.loadAd(AdRequest.Builder().build())
  }

  /**
   * Deferred: nothing is tracked or requested until subscribed, so each close or timer end makes
   * one new request.
   */
  private fun reloadAd(): Completable {
    return Completable.fromCallable {
      analytic.track(UserEvent.AdRequest)
      interstitialAd.loadAd(AdRequest.Builder().build())
    }
  }
}

/**
 * Exact, case-sensitive match: "ADMOB" gives ADMOB, "admob" or any other unknown name gives null.
 */
fun safeValueOf(value: String): AdvNets? {
    return AdvNets.values().firstOrNull { it.name == value }
}
