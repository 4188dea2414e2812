package com.brirotra.batteryup.scheduler.push

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

class PushSchedulerImpl(private val context: Context, private val receiver: Class<*>) {

    private val alarmManager: AlarmManager =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Fires the receiver once a day, the first time a day from now. The same receiver and request
     * code give an equal PendingIntent, so each start replaces the alarm set before.
     */
    fun init() {
        alarmManager.setInexactRepeating(
            AlarmManager.RTC,
            System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
            AlarmManager.INTERVAL_DAY,
            PendingIntent.getBroadcast(context, 0, Intent(context, receiver), 0)
        )
    }
}
