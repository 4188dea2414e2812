/*
 * One analytics backend: user events arrive paired with the current screen, and screen events
 * arrive alone.
 */
package com.brirotra.batteryup.analytic

import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.Screen
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent

interface AnalyticWrapper {
    fun track(event: UserEvent, screen: Screen)
    fun track(screenEvent: ScreenEvent)
}
