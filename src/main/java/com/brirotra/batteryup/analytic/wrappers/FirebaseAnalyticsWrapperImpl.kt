/*
 * Logs screen and user events to Firebase Analytics by converting each with toAnalytic and passing
 * its id with fullPayload turned into a Bundle. The caller supplies the FirebaseAnalytics
 * instance, so no setup happens here.
 */
package com.brirotra.batteryup.analytic.wrappers

import com.brirotra.batteryup.analytic.AnalyticWrapper
import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.Screen
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent
import com.brirotra.batteryup.analytic.toAnalytic
import com.brirotra.batteryup.analytic.toBundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsWrapperImpl(
    val firebase: FirebaseAnalytics
) : AnalyticWrapper {
    override fun track(screenEvent: ScreenEvent) {
        screenEvent.toAnalytic().run {
            firebase.logEvent(
                id,
                fullPayload.toBundle()
            )
        }
    }

    override fun track(event: UserEvent, screen: Screen) {
        // The current screen goes to toAnalytic along with the user event.
        event.toAnalytic(screen).run {
            firebase.logEvent(
                id,
                fullPayload.toBundle()
            )
        }
    }
}
