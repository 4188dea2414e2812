/*
 * Lists the process types a user can start; SCAN and RESCAN share one item.
 */
package com.brirotra.batteryup.screens

enum class ProcessType {
    RAM,
    CACHE,
    SCAN,
    RESCAN
}
