/*
 * Tracks screen and user events in Mixpanel by converting each with toAnalytic and sending its id,
 * with fullPayload as JSON properties. init builds the wrapper around the MixpanelAPI instance
 * that getInstance returns for the given context and token.
 */
package com.brirotra.batteryup.analytic.wrappers

import android.content.Context
import com.brirotra.batteryup.analytic.AnalyticWrapper
import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.Screen
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent
import com.brirotra.batteryup.analytic.toAnalytic
import com.brirotra.batteryup.analytic.toJson
import com.mixpanel.android.mpmetrics.MixpanelAPI

class MixpanelWrapperImpl(
    val mixpanelApi: MixpanelAPI
) : AnalyticWrapper {
    override fun track(screenEvent: ScreenEvent) {
        screenEvent.toAnalytic().run { mixpanelApi.track(id, fullPayload.toJson()) }
    }

    override fun track(event: UserEvent, screen: Screen) {
        event.toAnalytic(screen).run {
            mixpanelApi.track(id, fullPayload.toJson())
        }
    }

    companion object {
        /**
         * The token is passed to getInstance as given, with no check here.
         */
        fun init(context: Context, mixpanelToken: String) = MixpanelWrapperImpl(
            MixpanelAPI.getInstance(context, mixpanelToken)
        )
    }
}
