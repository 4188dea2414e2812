/*
 * Network choices that both ad helpers switch on via getAdvNet().
 */
package com.brirotra.batteryup.ad

enum class AdvNets{
    ALL, STARTAPP, ADMOB
}
