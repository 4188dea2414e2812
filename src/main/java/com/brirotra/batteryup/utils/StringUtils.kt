/*
 * Declares a shared top-level constant holding an empty string.
 */
package com.brirotra.batteryup.utils

val EMPTY_STRING = ""
