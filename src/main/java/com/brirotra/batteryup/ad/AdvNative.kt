/*
 * Enum whose only constant is MAIN.
 */
package com.brirotra.batteryup.ad

enum class AdvNative{
    MAIN
}
