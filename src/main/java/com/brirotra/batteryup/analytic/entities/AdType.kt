/*
 * Names four ad formats as plain constants that hold no data.
 */
package com.brirotra.batteryup.analytic.entities

enum class AdType {
    BANNER, INTERSTITIAL, REWARD_VIDEO, NATIVE
}
