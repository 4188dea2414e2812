/*
 * Two values naming interstitial placements, used as keys to get an interstitial helper.
 */
package com.brirotra.batteryup.ad

enum class AdvInterstitial{
    START, OTHER
}
