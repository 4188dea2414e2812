/*
 * Enumerates the screens that screen and user analytic events are tagged with.
 */
package com.brirotra.batteryup.analytic.entities.navigation

enum class Screen {
    PROCESS,
    RESULT,
    OPTIONS,
    PERMISSIONS,
    START,
    SPLASH,
    GDPR,
}
