/*
 * Maps screens and ad types to fixed analytics strings; each when is exhaustive, so a new enum
 * value must get a name here.
 */
package com.brirotra.batteryup.analytic

import com.brirotra.batteryup.analytic.entities.AdType
import com.brirotra.batteryup.analytic.entities.navigation.Screen

/**
 * Returns a one-entry map keyed screen_name; for example, RESULT gives screen_name to
 * result_screen.
 */
fun Screen.toAnalytic() = mapOf(
    "screen_name" to when (this) {
        Screen.PROCESS -> "process_screen"
        Screen.RESULT -> "result_screen"
        Screen.OPTIONS -> "options_screen"
        Screen.PERMISSIONS -> "permissions_screen"
        Screen.START -> "start_screen"
        Screen.SPLASH -> "splash_screen"
        Screen.GDPR -> "gdpr_screen"
    }
)

fun AdType.toAnalytic() = when (this) {
    AdType.BANNER -> "banner"
    AdType.INTERSTITIAL -> "interstitial"
    AdType.REWARD_VIDEO -> "reward_video"
    AdType.NATIVE -> "native"
}
