/*
 * Tests the analytics pipeline in three layers. AnalyticImpl forwards events only while enabled,
 * skips a repeated screen and drops user events until a screen is known. toAnalytic maps every
 * UserEvent to its id and builds the payload with screen_name. The Firebase, Mixpanel and Facebook
 * wrappers are checked against mocked SDK clients, the first two getting every event and Facebook
 * only ad impressions. The recorder from AppTest collects what the recording wrapper receives.
 */
package com.brirotra.batteryup

import android.os.Bundle
import com.brirotra.batteryup.ad.admob.AdEvent
import com.brirotra.batteryup.ad.facebook.FbAdEvent
import com.brirotra.batteryup.analytic.AnalyticImpl
import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.Screen
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent
import com.brirotra.batteryup.analytic.toAnalytic
import com.brirotra.batteryup.analytic.wrappers.FacebookAnalyticWrapperImpl
import com.brirotra.batteryup.analytic.wrappers.FirebaseAnalyticsWrapperImpl
import com.brirotra.batteryup.analytic.wrappers.MixpanelWrapperImpl
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.anyString
import org.mockito.ArgumentMatchers.argThat
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.mock
import org.mockito.Mockito.times
import org.mockito.Mockito.verify
import org.mockito.Mockito.verifyNoMoreInteractions

class AnalyticsTest : AppTest() {

    @Test
    fun `events pass only while enabled, once per screen change, user events only after a screen, to every wrapper`() {
        // Starts disabled, so the screen and user events below are dropped.
        recordAnalytics(enabled = false)
        val analytic = app.analytic as AnalyticImpl
        analytic.track(ScreenEvent(Screen.START))
        analytic.track(UserEvent.PolicyClicked)
        analytic.enabled = true
        // Nothing has been sent yet: the screen tracked while disabled was not kept, so this user
        // event has no screen and is dropped.
        analytic.track(UserEvent.ScanForJunkClicked)
        analytic.track(ScreenEvent(Screen.START))
        // The same screen again is not resent; the next screen change is.
        analytic.track(ScreenEvent(Screen.START))
        analytic.track(UserEvent.ScanForJunkClicked)
        analytic.track(ScreenEvent(Screen.PROCESS))
        assertEquals(listOf("open_screen", "scan_for_junk_clicked", "open_screen"), sentIds)
        // User events carry the latest screen's name, here START for the scan click.
        assertEquals(listOf("start_screen", "start_screen", "process_screen"), sent.map { it.fullPayload["screen_name"] })

        // every event the app has, through the app's own SDK wrappers and the recorder
        val fbAd = mock(Ad::class.java)
        val events = listOf(
            UserEvent.SplashDelayPostAd, UserEvent.SplashDelayPreAd, UserEvent.PermissionGranted,
            UserEvent.PermissionNotGranted, UserEvent.PermissionBlocked, UserEvent.ScanForJunkClicked,
            UserEvent.PolicyClicked, UserEvent.GrantClicked, UserEvent.SettingsClicked, UserEvent.LeftTheApp,
            UserEvent.ProcessStarted, UserEvent.ResultDelay, UserEvent.ResultClicked, UserEvent.CleanCacheClicked,
            UserEvent.CleanRamClicked, UserEvent.RescanClicked, UserEvent.AdRequest,
            UserEvent.InterstitialEvent(AdEvent.OnAdOpened), UserEvent.BannerEvent(AdEvent.OnAdLoaded),
            UserEvent.NativeAdmobEvent(AdEvent.OnAdFailedToLoad(3)),
            UserEvent.FacebookNativeEvent(FbAdEvent.OnError(fbAd, AdError(1001, "No fill")))
        )
        // Clears earlier events; the screen stays PROCESS, so every user event below passes.
        sent.clear()
        events.forEach { analytic.track(it) }
        // Ids follow the list order; some differ from the event names, such as ResultDelay giving
        // result_delay_passed and SplashDelayPreAd giving splash_delay_pread.
        assertEquals(
            listOf(
                "splash_delay_postad", "splash_delay_pread", "permission_granted", "permission_not_granted",
                "permission_blocked", "scan_for_junk_clicked", "policy_clicked", "grant_clicked", "settings_clicked",
                "left_the_app", "process_started", "result_delay_passed", "result_clicked", "clean_cache_clicked",
                "clean_ram_clicked", "rescan_clicked", "ad_request", "interstitial_event", "banner_event",
                "native_admob_event", "fb_native_ad_event"
            ),
            sentIds
        )
    }

    @Test
    fun `ad events carry their payload beside the screen, which wins a clash`() {
        assertEquals(
            mapOf("adevent" to "failed", "errcode" to 3, "screen_name" to "options_screen"),
            UserEvent.NativeAdmobEvent(AdEvent.OnAdFailedToLoad(3)).toAnalytic(Screen.OPTIONS).fullPayload
        )
        assertEquals(
            mapOf("adevent" to "leftapp", "screen_name" to "result_screen"),
            UserEvent.InterstitialEvent(AdEvent.OnAdLeftApplication).toAnalytic(Screen.RESULT).fullPayload
        )
        // A Facebook error adds the code and message taken from its AdError.
        val error = FbAdEvent.OnError(mock(Ad::class.java), AdError(1001, "No fill"))
        assertEquals(
            mapOf("fbadevent" to "error", "errcode" to 1001, "errmsg" to "No fill", "screen_name" to "splash_screen"),
            UserEvent.FacebookNativeEvent(error).toAnalytic(Screen.SPLASH).fullPayload
        )
        // Events without a payload carry only screen_name, and screen events are built the same
        // way.
        assertEquals(mapOf("screen_name" to "permissions_screen"), UserEvent.GrantClicked.toAnalytic(Screen.PERMISSIONS).fullPayload)
        assertEquals(mapOf("screen_name" to "gdpr_screen"), ScreenEvent(Screen.GDPR).toAnalytic().fullPayload)
    }

    @Test
    fun `Firebase and Mixpanel get each event with its payload, Facebook only ad impressions`() {
        val firebase = mock(FirebaseAnalytics::class.java)
        val mixpanel = mock(MixpanelAPI::class.java)
        val logger = mock(AppEventsLogger::class.java)
        val wrappers = listOf(FirebaseAnalyticsWrapperImpl(firebase), MixpanelWrapperImpl(mixpanel), FacebookAnalyticWrapperImpl(logger))
        // One enabled AnalyticImpl feeds the app's own wrappers around mocked SDK clients.
        val analytic = AnalyticImpl(true, *wrappers.toTypedArray())
        analytic.track(ScreenEvent(Screen.RESULT))
        analytic.track(UserEvent.InterstitialEvent(AdEvent.OnAdOpened))
        analytic.track(UserEvent.BannerEvent(AdEvent.OnAdLoaded))
        analytic.track(UserEvent.InterstitialEvent(AdEvent.OnAdClosed))

        val bundle = ArgumentCaptor.forClass(Bundle::class.java)
        // Firebase receives all four events, the screen event included, each Bundle carrying
        // screen_name; only the screen event lacks adevent.
        verify(firebase, times(4)).logEvent(anyString(), bundle.capture())
        assertEquals(listOf("result_screen", "result_screen", "result_screen", "result_screen"), bundle.allValues.map { it.getString("screen_name") })
        assertEquals(listOf(null, "opened", "loaded", "closed"), bundle.allValues.map { it.getString("adevent") })
        val json = ArgumentCaptor.forClass(JSONObject::class.java)
        // Mixpanel gets the screen event as open_screen with a JSON payload, then the three ad
        // events.
        verify(mixpanel).track(eq("open_screen"), json.capture())
        assertEquals("result_screen", json.value.getString("screen_name"))
        verify(mixpanel, times(3)).track(anyString(), argThat { it.has("adevent") })

        val impression = ArgumentCaptor.forClass(Bundle::class.java)
        // Facebook logs only the opened interstitial and the loaded banner as ad impressions;
        // verifyNoMoreInteractions shows the screen event and the closed interstitial reach it not
        // at all.
        verify(logger, times(2)).logEvent(eq(AppEventsConstants.EVENT_NAME_AD_IMPRESSION), impression.capture())
        assertEquals(listOf("interstitial", "banner"), impression.allValues.map { it.getString("ad_type") })
        verifyNoMoreInteractions(logger)
    }
}
