package com.brirotra.batteryup.ad

/**
 * Exact, case-sensitive name match; an unknown name gives null instead of throwing like valueOf.
 */
fun safeValueOf(value: String): AdvNets? {
    return AdvNets.values().firstOrNull { it.name == value }
}
