/*
 * When its broadcast arrives, re-arms the clean alarm from the stored cleanTime through
 * cleanScheduler. A time that has already passed is moved to one minute from now, so the alarm is
 * never set in the past.
 */
package com.brirotra.batteryup.scheduler.clean

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brirotra.batteryup.App
import com.brirotra.batteryup.scheduler.Scheduler

class BootReceiver : BroadcastReceiver() {

    private val ONE_MINUTE = 60 * 1000

    override fun onReceive(context: Context?, intent: Intent?) {
        with(App.instance) {
            // The member reference lets schedule call scheduleNotification with cleanScheduler as
            // receiver.
            schedule(cleanTime.get(), Scheduler::scheduleNotification)
        }
    }


    private fun schedule(time: Long, scheduleAct: Scheduler.(Long) -> Unit) {
        var showTime = time

        val currentTime = System.currentTimeMillis()
        // Example: stored 10:00 and now 10:05 give an alarm at 10:06. A never-set value of -1 is
        // also in the past, so it too gives now plus one minute.
        if (time <= currentTime) {
            showTime = currentTime + ONE_MINUTE
        }

        with(App.instance) {
            scheduleAct(cleanScheduler, showTime)
        }
    }
}
