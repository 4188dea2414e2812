/*
 * Contract for arming, re-arming and first-time setup of the periodic notification alarm.
 */
package com.brirotra.batteryup.scheduler

interface Scheduler {
    fun scheduleNotification(time: Long)
    fun rescheduleNotification()

    fun initAll()
}
