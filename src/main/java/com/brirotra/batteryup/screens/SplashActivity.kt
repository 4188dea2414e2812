/*
 * Shows a splash screen that fills a progress bar over ten seconds, then routes to either the GDPR
 * screen or the start screen and shows the START interstitial. onCreate initialises the StartApp
 * SDK, asks App for the START and OTHER interstitial helpers and clears the progress provider.
 * onStart logs the screen and calls App.instance.rc.fetch(). onResume starts the countdown and
 * onPause cancels it, so leaving the screen halts navigation and returning restarts the bar from
 * zero.
 */
package com.brirotra.batteryup.screens

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.brirotra.batteryup.App
import com.brirotra.batteryup.GlobalRouter
import com.brirotra.batteryup.R
import com.brirotra.batteryup.ad.AdvInterstitial
import com.brirotra.batteryup.ad.AdvNative
import com.brirotra.batteryup.analytic.Analytic
import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.Screen
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent
import com.brirotra.batteryup.gamification.ProgressProvider
import com.brirotra.batteryup.gdpr.GDPRAccepted
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.StartAppSDK
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import java.util.concurrent.TimeUnit

class SplashActivity : AppCompatActivity() {

  companion object {
    /**
     * Tick period of the progress bar, in milliseconds.
     */
    private const val PROGRESS_DELAY = 50L
    /**
     * Total splash wait; with 50 ms ticks the bar gets 10000 / 50 = 200 steps.
     */
    private const val PROGRESS_FULL_DELAY = 10 * 1000L

    /**
     * Builds an explicit Intent that opens StartActivity.
     */
    fun intent(context: Context): Intent {
      return Intent(context, StartActivity::class.java)
    }
  }

  /**
   * Holds the zipped countdown subscription so that onResume and onPause can cancel it.
   */
  private var delayDisposable: Disposable? = null
  private val globalRouter: GlobalRouter by lazy { GlobalRouter(this) }
  private val analytic: Analytic by lazy { App.instance.analytic }
  private val progressProvider: ProgressProvider by lazy { App.instance.progressProvider }
  private val gdprAccepted: GDPRAccepted by lazy { GDPRAccepted(applicationContext) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)
    StartAppAd.disableSplash()

    setContentView(R.layout.activity_splash)

    // The returned helpers are not kept here; the START call is made again lazily by
    // adHelperStart.
    App.instance.getAdvInterHelper(this, AdvInterstitial.START)
    App.instance.getAdvInterHelper(this, AdvInterstitial.OTHER)
    progressProvider.clear()
  }

  override fun onStart() {
    super.onStart()
    analytic.track(ScreenEvent(Screen.SPLASH))
    App.instance.rc.fetch()
  }

  override fun onResume() {
    super.onResume()
    // Drops any countdown left from an earlier resume, so two timers never both navigate.
    delayDisposable?.dispose()
    val progressBar = findViewById<ProgressBar>(R.id.splash_progress_bar)
    progressBar.visibility = View.VISIBLE
    progressBar.max = (PROGRESS_FULL_DELAY / PROGRESS_DELAY).toInt()
    // Emits 0, 1, 2 and so on every 50 ms; adding 1 makes the first tick show progress 1, and tick
    // 199 reaches the max of 200.
    val progress = Observable.interval(PROGRESS_DELAY, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext {
          progressBar.progress = it.toInt() + 1
        }
    val delay = Observable.timer(PROGRESS_FULL_DELAY, TimeUnit.MILLISECONDS)
    // zip pairs the first tick with the single timer item, so the subscriber runs once, after
    // about ten seconds. The zip then completes, which stops the interval.
    delayDisposable = Observables.zip(progress, delay)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          analytic.track(UserEvent.SplashDelayPostAd)
          gotoNextScreen()
          // Shown only after gotoNextScreen has requested navigation.
          adHelperStart.showInterstitial()
        }
    val nativeHelper = App.instance.adNativeHelpers[AdvNative.MAIN]
    // With the safe call, nothing is reloaded when no helper is registered for MAIN.
    nativeHelper?.reload(this)
  }

  /**
   * Initialised on first use, inside the countdown subscriber on the main thread.
   */
  private val adHelperStart by lazy { App.instance.getAdvInterHelper(this, AdvInterstitial.START) }

  override fun onPause() {
    super.onPause()
    delayDisposable?.dispose()
  }

  private fun gotoNextScreen() {
    // Without stored GDPR acceptance the user goes to the GDPR screen; otherwise they go straight
    // to the start screen. Both branches finish the splash first.
    if (!gdprAccepted.get()) {
      globalRouter.finish()
      globalRouter.gotoGDPR()
    } else {
      globalRouter.finish()
      globalRouter.gotoStart()
    }
  }
}
