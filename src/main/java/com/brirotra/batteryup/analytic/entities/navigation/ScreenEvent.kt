/*
 * Wraps one Screen so each wrapper can report that screen as an event.
 */
package com.brirotra.batteryup.analytic.entities.navigation

class ScreenEvent(val screen: Screen)
