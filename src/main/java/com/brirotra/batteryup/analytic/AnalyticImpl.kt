/*
 * Sends analytics events to every wrapper and remembers the last opened screen so user events get
 * tagged with it. Both tracks do nothing while enabled is false and share one lock.
 */
package com.brirotra.batteryup.analytic

import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.Screen
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent

class AnalyticImpl(var enabled: Boolean, vararg val wrappers: AnalyticWrapper) : Analytic {
    private var currentScreen: Screen? = null
    private val syncObj = Object()

    override fun track(screenEvent: ScreenEvent) {
        if (enabled) {
            synchronized(syncObj) {
                // Repeated events for the same screen are dropped; two START events in a row reach
                // wrappers once.
                if (currentScreen != screenEvent.screen) {
                    currentScreen = screenEvent.screen
                    wrappers.forEach { it.track(screenEvent) }
                }
            }
        }
    }

    override fun track(userEvent: UserEvent) {
        if (enabled) {
            synchronized(syncObj) {
                // User events arriving before any screen event are discarded.
                currentScreen?.also { screen ->
                    wrappers.forEach { it.track(userEvent, screen) }
                }
            }
        }
    }
}
