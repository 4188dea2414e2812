/*
 * Checks the reminders. Firing the clean receiver posts a notification, reschedules itself 12
 * hours on, stores that time in cleanTime, and alternates cache and RAM texts. The boot receiver
 * rebuilds the clean alarm from cleanTime. A daily push alarm exists from app start and posts its
 * own notification. Alarms are found through the shadow AlarmManager by the receiver their
 * PendingIntent targets.
 */
package com.brirotra.batteryup

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.brirotra.batteryup.fs.FileSystemManager
import com.brirotra.batteryup.scheduler.clean.AlarmReceiverClean
import com.brirotra.batteryup.scheduler.clean.BootReceiver
import com.brirotra.batteryup.scheduler.push.AlarmReceiverPush
import com.brirotra.batteryup.screens.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class RemindersTest : AppTest() {

    /**
     * Getters fetch the shadow anew on each use rather than keeping one.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * single() also asserts that exactly one alarm targets that receiver, so a duplicate schedule
     * fails here.
     */
    private fun alarmFor(receiver: Class<*>) =
        alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component!!.className == receiver.name }

    private fun Notification.text() = extras.getString(Notification.EXTRA_TEXT)

    @Test
    fun `clean reminder reschedules itself 12 h on and alternates cache and RAM notifications that open the splash`() {
        // 1 GiB free of 4 GiB gives the 75% in the RAM text below.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 1L shl 30; totalMem = 4L shl 30 })
        cacheFolder("com.a", 3_000_000)

        val before = System.currentTimeMillis()
        AlarmReceiverClean().onReceive(app, null)
        // The expected MB comes from the same size call the app code can use, so the test is not
        // tied to a unit conversion.
        val cacheMb = FileSystemManager(app).calculateDirSize(root).blockingGet()
        // allNotifications stays at one after each call, so each new notification takes the
        // previous one's place.
        assertEquals(String.format(app.getString(R.string.push_clean_cache), cacheMb), notifications.allNotifications.single().text())
        assertEquals(app.getString(R.string.app_name), notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))
        val next = alarmFor(AlarmReceiverClean::class.java).triggerAtMs
        assertEquals(next, app.cleanTime.get())
        // The alarm may be up to a minute away from exactly 12 hours after before.
        assertEquals((before + 12 * 3600_000).toDouble(), next.toDouble(), 60_000.0)

        // The second firing gives RAM and the third gives cache again, so each call flips the
        // type.
        AlarmReceiverClean().onReceive(app, null)
        assertEquals("RAM is 75% full. Tap to free it.", notifications.allNotifications.single().text())
        AlarmReceiverClean().onReceive(app, null)
        assertEquals(String.format(app.getString(R.string.push_clean_cache), cacheMb), notifications.allNotifications.single().text())

        // The tap intent's last saved intent must open the splash.
        val tap = shadowOf(notifications.allNotifications.single().contentIntent).savedIntents.last()
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)
    }

    @Test
    fun `after a reboot a stored future reminder time is kept and a passed one becomes a minute from now`() {
        val future = System.currentTimeMillis() + 3 * 3600_000
        app.cleanTime.set(future)
        BootReceiver().onReceive(app, null)
        // A future time is kept exactly.
        assertEquals(future, alarmFor(AlarmReceiverClean::class.java).triggerAtMs)

        app.cleanTime.set(System.currentTimeMillis() - 1_000)
        val before = System.currentTimeMillis()
        BootReceiver().onReceive(app, null)
        // A passed time becomes now plus 60_000, within one second.
        assertEquals((before + 60_000).toDouble(), alarmFor(AlarmReceiverClean::class.java).triggerAtMs.toDouble(), 1_000.0)
    }

    @Test
    fun `the daily push reminder set at start posts a notification when it fires`() {
        // No alarm is set in this test, so finding it proves the app's start scheduled it. Idling
        // the looper lets the receiver's work post the notification.
        alarms.fireAlarm(alarmFor(AlarmReceiverPush::class.java))
        ShadowLooper.idleMainLooper()
        val posted = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.push_reminder), posted.text())
        assertEquals(app.getString(R.string.app_name), posted.extras.getString(Notification.EXTRA_TITLE))
    }
}
