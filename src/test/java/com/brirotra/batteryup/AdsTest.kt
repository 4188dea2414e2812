/*
 * Tests AdHelper's interstitial handling: which ad network remote config selects, when
 * showInterstitial shows an ad, and how the ad reloads after a close or a failed load. Remote
 * config's "nets" is set through its defaults and cleared after each test. AdHelper's
 * interstitialAd field is reached by reflection so a mocked ad can be put in place. RxJava's clock
 * and the main looper are moved on separately to time the retry.
 */
package com.brirotra.batteryup

import android.app.Activity
import com.brirotra.batteryup.ad.AdHelper
import com.brirotra.batteryup.ad.AdvNets
import com.brirotra.batteryup.analytic.entities.navigation.Screen
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.mockito.ArgumentMatchers.any
import org.mockito.Mockito.doAnswer
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockConstruction
import org.mockito.Mockito.never
import org.mockito.Mockito.times
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class AdsTest : AppTest() {

    /** Sets the remote config's "nets" as its default value, waiting off the main thread for the write. */
    private fun nets(value: String?) {
        // Null passes an empty map, leaving no "nets" value, which the first test case expects to
        // read as ADMOB.
        val defaults = FirebaseRemoteConfig.getInstance().setDefaultsAsync(if (value == null) emptyMap() else mapOf("nets" to value))
        // Tasks.await may not run on the main thread, so the wait runs on its own executor and
        // get() blocks until the write finishes.
        Executors.newSingleThreadExecutor().submit { Tasks.await(defaults) }.get()
    }

    /**
     * Clears "nets" after each test so a value set in one test cannot carry into the next.
     */
    @After
    fun noNets() = nets(null)

    /**
     * AdHelper's interstitialAd field, opened by reflection so a test can put a mocked ad there.
     */
    private val interstitialAd = AdHelper::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }

    private fun helper() = AdHelper(Robolectric.buildActivity(Activity::class.java).get(), "unit", app.analytic)

    @Test
    fun `remote config reads nets as AdvNets and falls back to ADMOB`() {
        // Only exact upper-case names map to their net: "all", an unknown name, an empty string
        // and a missing value all fall back to ADMOB.
        val cases = mapOf(null to AdvNets.ADMOB, "STARTAPP" to AdvNets.STARTAPP, "ALL" to AdvNets.ALL, "all" to AdvNets.ADMOB, "GOOGLE" to AdvNets.ADMOB, "" to AdvNets.ADMOB)
        for ((value, net) in cases) {
            nets(value)
            // The config value is the assertion message, so a failure names its case.
            assertEquals(value, net, app.rc.getAdvNet())
        }
    }

    @Test
    fun `an interstitial shows per nets, AdMob's when loaded and StartApp's otherwise`() {
        val helper = helper()
        // A fresh helper has no loaded ad, so nothing shows; with a loaded mock and the ADMOB
        // default it shows, STARTAPP gives false, and ALL shows AdMob's again, two shows in all.
        assertEquals(false, helper.showInterstitial())
        val loaded = mock(InterstitialAd::class.java)
        `when`(loaded.isLoaded).thenReturn(true)
        interstitialAd.set(helper, loaded)
        assertEquals(true, helper.showInterstitial())
        nets("STARTAPP")
        assertEquals(false, helper.showInterstitial())
        nets("ALL")
        assertEquals(true, helper.showInterstitial())
        verify(loaded, times(2)).show()

        // Once the ad reports not loaded nothing shows, and showInterstitial does not start a load
        // itself.
        `when`(loaded.isLoaded).thenReturn(false)
        assertEquals(false, helper.showInterstitial())
        verify(loaded, times(2)).show()
        verify(loaded, never()).loadAd(any())
    }

    @Test
    fun `an interstitial reloads when closed and, on the main thread, a minute after a failed load, tracking each ad event`() {
        recordAnalytics()
        // Gives later user events a screen to be tracked against.
        app.analytic.track(ScreenEvent(Screen.SPLASH))
        val loads = mutableListOf<Thread>()
        lateinit var listener: AdListener
        // Each InterstitialAd the helper builds is a mock that hands its listener to the test and
        // records the thread of every loadAd.
        mockConstruction(InterstitialAd::class.java) { ad, _ ->
            doAnswer { listener = it.getArgument(0) }.`when`(ad).setAdListener(any())
            doAnswer { loads += Thread.currentThread() }.`when`(ad).loadAd(any())
        }.use { helper() }
        // Drops what building the helper sent, so the checks below see only the listener's events.
        sent.clear()

        // Error code 3 sends a "failed" interstitial_event at once; the reload waits for the
        // timer.
        listener.onAdFailedToLoad(3)
        assertEquals(listOf("interstitial_event"), sentIds)
        assertEquals("failed", sent[0].fullPayload["adevent"])
        // RxJava's timers run on a thread of their own, as on a device
        Executors.newSingleThreadExecutor().submit { clock.advanceTimeBy(1, TimeUnit.MINUTES) }.get()
        // After RxJava's minute the reload still waits on the main looper: at 59 seconds only the
        // failure event has gone out, and at 60 the ad_request follows.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS)
        assertEquals(1, sent.size)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf("interstitial_event", "ad_request"), sentIds)

        // Closing reloads at once, sending a "closed" interstitial_event and then ad_request.
        listener.onAdClosed()
        assertEquals(listOf("interstitial_event", "ad_request", "interstitial_event", "ad_request"), sentIds)
        assertEquals("closed", sent[2].fullPayload["adevent"])
        // the first load, then both reloads, each on the main thread: the SDK takes loadAd there alone
        assertEquals(List(3) { Thread.currentThread() }, loads)
    }
}
