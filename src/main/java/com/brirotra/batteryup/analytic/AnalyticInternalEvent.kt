/*
 * Event id with its payload map, which is empty when not given.
 */
package com.brirotra.batteryup.analytic

class AnalyticInternalEvent(
    val id: String,
    val fullPayload: Map<String, Any> = emptyMap()
)
