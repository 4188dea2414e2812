/*
 * Arms AlarmManager to deliver AlarmReceiverClean at a wall-clock time. rescheduleNotification
 * sets the next time twelve hours ahead, stores it in cleanTime so BootReceiver can restore it,
 * and arms the alarm. initAll does this only while cleanTime still holds -1. Each alarm uses the
 * same request code and intent, so arming again replaces the pending alarm.
 */
package com.brirotra.batteryup.scheduler.clean

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.brirotra.batteryup.App
import com.brirotra.batteryup.scheduler.Scheduler

class SchedulerImpl(private val context: Context) : Scheduler {

    private val ONE_HOUR = 60 * 60 * 1000

    /**
     * 12 hours, that is 43,200,000 ms.
     */
    private val PERIOD = 12 * ONE_HOUR

    private val alarmManager: AlarmManager =
        context.getSystemService(Context.ALARM_SERVICE) as AlarmManager


    override fun scheduleNotification(time: Long) = schedule(
        AlarmReceiverClean::class.java,
        time,
    )


    override fun rescheduleNotification() {
        val nextTime = System.currentTimeMillis() + PERIOD
        // The time is stored before arming, so cleanTime always holds the latest booked alarm
        // time.
        App.instance.cleanTime.set(nextTime)
        scheduleNotification(nextTime)
    }


    override fun initAll() {
        if (-1L == App.instance.cleanTime.get()) {
            rescheduleNotification()
        }
    }

    private fun schedule(receiver: Class<*>, notificationTime: Long) {
        // From M onward, setExactAndAllowWhileIdle lets the alarm fire on time in Doze. With RTC
        // it does not wake a sleeping device; it is delivered at the next wake-up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC,
                notificationTime,
                PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent(
                        context,
                        receiver
                    ),
                    0
                )
            )
        } else {
            alarmManager.set(
                AlarmManager.RTC,
                notificationTime,
                PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent(context, receiver),
                    0
                )
            )
        }
    }
}
