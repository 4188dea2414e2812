/*
 * Forwards only ad impressions to Facebook App Events and ignores screen events. track logs one
 * impression when an interstitial reports OnAdOpened or a banner reports OnAdLoaded, and drops
 * every other user event. Instances come either from the constructor with a ready logger or from
 * init. init sets the application id and initializes the SDK before it creates that logger.
 */
package com.brirotra.batteryup.analytic.wrappers

import android.content.Context
import android.os.Bundle
import com.brirotra.batteryup.ad.admob.AdEvent
import com.brirotra.batteryup.analytic.AnalyticWrapper
import com.brirotra.batteryup.analytic.entities.AdType
import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.Screen
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent
import com.brirotra.batteryup.analytic.toAnalytic
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger

class FacebookAnalyticWrapperImpl(
    private val appEventsLogger: AppEventsLogger
) : AnalyticWrapper {
    override fun track(screenEvent: ScreenEvent) {}

    override fun track(event: UserEvent, screen: Screen) {
        if (event is UserEvent.InterstitialEvent && event.event is AdEvent.OnAdOpened) {
            trackAdImpression(AdType.INTERSTITIAL)
        }
        // Banners count an impression when they load, not when they open.
        if (event is UserEvent.BannerEvent && event.event is AdEvent.OnAdLoaded) {
            trackAdImpression(AdType.BANNER)
        }
    }

    /**
     * Logs the standard ad-impression event, with the ad type's analytic string under the ad_type
     * key.
     */
    private fun trackAdImpression(adType: AdType) {
        val bundle = Bundle()
        bundle.putString("ad_type", adType.toAnalytic())
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_AD_IMPRESSION, bundle)
    }

    companion object {
        fun init(applicationContext: Context, facebookId: String): AnalyticWrapper {
            FacebookSdk.setApplicationId(facebookId)
            FacebookSdk.sdkInitialize(applicationContext)

            val appEventsLogger = AppEventsLogger.newLogger(applicationContext)
            return FacebookAnalyticWrapperImpl(appEventsLogger)
        }
    }
}
