/*
 * Navigation calls that process screens make on their hosting activity.
 */
package com.brirotra.batteryup.screens.process

interface ProcessRouter {
    fun back()
    fun gotoProcess()
    fun gotoResult(mbReleased: Long?)
    fun gotoPermissions()
}
