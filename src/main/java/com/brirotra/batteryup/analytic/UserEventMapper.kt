/*
 * Turns UI and ad events into analytic records for the current screen. The public
 * UserEvent.toAnalytic picks a fixed id for each event type and passes it, with the screen, to
 * newAnalyticInternalEvent, which builds the AnalyticInternalEvent. Events that wrap an ad
 * callback first turn that callback into a small payload map through the private AdEvent or
 * FbAdEvent mappers, so the ad detail travels in the same map as the screen data.
 */
package com.brirotra.batteryup.analytic

import com.brirotra.batteryup.ad.admob.AdEvent
import com.brirotra.batteryup.ad.facebook.FbAdEvent
import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.Screen

/**
 * The when is used as an expression over a sealed class, so it must cover every UserEvent subtype:
 * adding a subtype without a branch here stops the build. Only the four ad-wrapping events carry a
 * payload; all the others send just the id plus the screen data.
 */
fun UserEvent.toAnalytic(screen: Screen): AnalyticInternalEvent {
    return when (this) {
        is UserEvent.PermissionGranted -> newAnalyticInternalEvent("permission_granted", screen)
        is UserEvent.PermissionNotGranted -> newAnalyticInternalEvent("permission_not_granted", screen)
        is UserEvent.PermissionBlocked -> newAnalyticInternalEvent("permission_blocked", screen)
        is UserEvent.ScanForJunkClicked -> newAnalyticInternalEvent("scan_for_junk_clicked", screen)
        is UserEvent.PolicyClicked -> newAnalyticInternalEvent("policy_clicked", screen)
        is UserEvent.GrantClicked -> newAnalyticInternalEvent("grant_clicked", screen)
        is UserEvent.SettingsClicked -> newAnalyticInternalEvent("settings_clicked", screen)
        is UserEvent.ProcessStarted -> newAnalyticInternalEvent("process_started", screen)
        is UserEvent.ResultDelay -> newAnalyticInternalEvent("result_delay_passed", screen)
        is UserEvent.ResultClicked -> newAnalyticInternalEvent("result_clicked", screen)
        is UserEvent.CleanCacheClicked -> newAnalyticInternalEvent("clean_cache_clicked", screen)
        is UserEvent.CleanRamClicked -> newAnalyticInternalEvent("clean_ram_clicked", screen)
        is UserEvent.RescanClicked -> newAnalyticInternalEvent("rescan_clicked", screen)
        is UserEvent.BannerEvent -> newAnalyticInternalEvent("banner_event", screen, event.toAnalytic())
        is UserEvent.NativeAdmobEvent -> newAnalyticInternalEvent("native_admob_event", screen, event.toAnalytic())
        is UserEvent.InterstitialEvent -> newAnalyticInternalEvent("interstitial_event", screen, event.toAnalytic())
        is UserEvent.LeftTheApp -> newAnalyticInternalEvent("left_the_app", screen)
        is UserEvent.AdRequest -> newAnalyticInternalEvent("ad_request", screen)
        is UserEvent.FacebookNativeEvent -> newAnalyticInternalEvent("fb_native_ad_event", screen, event.toAnalytic())
        is UserEvent.SplashDelayPreAd -> newAnalyticInternalEvent("splash_delay_pread", screen)
        is UserEvent.SplashDelayPostAd -> newAnalyticInternalEvent("splash_delay_postad", screen)
    }
}

/**
 * Uses Map plus, so when a screen entry shares a key with a payload entry, the screen value
 * replaces the payload value.
 */
private fun newAnalyticInternalEvent(
    id: String,
    screen: Screen,
    payload: Map<String, Any> = emptyMap()
): AnalyticInternalEvent {
    return AnalyticInternalEvent(
        id,
        payload + screen.toAnalytic()
    )
}

/**
 * Each AdMob callback becomes one "adevent" entry; only a failed load adds its code, e.g.
 * OnAdFailedToLoad with errorCode 3 gives {adevent=failed, errcode=3}.
 */
private fun AdEvent.toAnalytic(): Map<String, Any> {
    return when (this) {
        is AdEvent.OnAdImpression -> newAdPayload("impression")
        is AdEvent.OnAdClicked -> newAdPayload("clicked")
        is AdEvent.OnAdClosed -> newAdPayload("closed")
        is AdEvent.OnAdFailedToLoad -> newAdPayload("failed") + mapOf("errcode" to errorCode)
        is AdEvent.OnAdLeftApplication -> newAdPayload("leftapp")
        is AdEvent.OnAdLoaded -> newAdPayload("loaded")
        is AdEvent.OnAdOpened -> newAdPayload("opened")
    }
}

/**
 * Facebook callbacks use the "fbadevent" key, not "adevent", so their payloads are never confused
 * with AdMob ones; OnError also adds both the error code and the error message.
 */
private fun FbAdEvent.toAnalytic(): Map<String, Any> {
    return when (this) {
        is FbAdEvent.OnAdClicked -> newFbAdPayload("clicked")
        is FbAdEvent.OnAdLoaded -> newFbAdPayload("loaded")
        is FbAdEvent.OnError -> newFbAdPayload("error") + mapOf(
            "errcode" to adError.errorCode,
            "errmsg" to adError.errorMessage
        )
        is FbAdEvent.OnLoggingImpression -> newFbAdPayload("logging")
        is FbAdEvent.OnMediaDownloaded -> newFbAdPayload("media_downloaded")
    }
}

/**
 * Builds the single-entry base map that the AdMob mapper extends.
 */
private fun newAdPayload(event: String) = mapOf("adevent" to event)

/**
 * Builds the single-entry base map that the Facebook mapper extends.
 */
private fun newFbAdPayload(event: String) = mapOf("fbadevent" to event)
