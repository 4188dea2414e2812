package com.brirotra.batteryup.analytic

import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent

/**
 * Builds an open_screen event whose payload is the screen_name map.
 */
fun ScreenEvent.toAnalytic() = AnalyticInternalEvent(
    "open_screen",
    screen.toAnalytic()
)
