/*
 * Declares a single-method interface whose onBack call returns a Boolean.
 */
package com.brirotra.batteryup.utils

interface BackDelegate {
    fun onBack(): Boolean
}
