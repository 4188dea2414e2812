/*
 * Defines the closed set of user and ad events that UserEventMapper turns into analytic ids.
 * Events with nothing to carry are singleton objects. The ad wrappers are classes, because each
 * instance holds the ad network callback that produced it.
 */
package com.brirotra.batteryup.analytic.entities

import com.brirotra.batteryup.ad.admob.AdEvent
import com.brirotra.batteryup.ad.facebook.FbAdEvent

sealed class UserEvent {
    object SplashDelayPostAd : UserEvent()
    object SplashDelayPreAd : UserEvent()

    object PermissionGranted : UserEvent()
    object PermissionNotGranted : UserEvent()
    object PermissionBlocked : UserEvent()

    object ScanForJunkClicked : UserEvent()
    object PolicyClicked : UserEvent()
    object GrantClicked : UserEvent()
    object SettingsClicked : UserEvent()
    object LeftTheApp : UserEvent()

    object ProcessStarted : UserEvent()

    object ResultDelay : UserEvent()
    object ResultClicked : UserEvent()
    object CleanCacheClicked : UserEvent()
    object CleanRamClicked : UserEvent()
    object RescanClicked : UserEvent()

    /**
     * Three AdMob wrappers share the AdEvent type. The mapper tells them apart only by which
     * wrapper class is used, giving interstitial, banner or native ids.
     */
    class InterstitialEvent(val event: AdEvent): UserEvent()
    class BannerEvent(val event: AdEvent) : UserEvent()
    class NativeAdmobEvent(val event: AdEvent) : UserEvent()

    object AdRequest : UserEvent()
    /**
     * Carries a Facebook FbAdEvent, which the mapper records under its own key.
     */
    class FacebookNativeEvent(val event: FbAdEvent) : UserEvent()
}
