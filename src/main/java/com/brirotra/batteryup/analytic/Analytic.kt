/*
 * Contract for tracking user actions and screen openings through separate overloads.
 */
package com.brirotra.batteryup.analytic

import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent

interface Analytic {
    fun track(userEvent: UserEvent)
    fun track(screenEvent: ScreenEvent)
}
