/*
 * Handles the clean alarm. It first books the next alarm, then shows one notification, switching
 * between a RAM-usage message and a cache-size message on each run. The choice lives in
 * App.instance.cleanOp, so it survives between broadcasts. With nothing stored, the value counts
 * as CACHE, so the first run shows the cache message and stores RAM.
 */
package com.brirotra.batteryup.scheduler.clean

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brirotra.batteryup.App
import com.brirotra.batteryup.R
import com.brirotra.batteryup.fs.FileSystemManager
import com.brirotra.batteryup.ram.AppManager

class AlarmReceiverClean : BroadcastReceiver() {

    companion object {
        private const val RAM = "ram"
        private const val CACHE = "cache"
    }

    private val ctx by lazy { App.instance.applicationContext }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Rescheduling comes first, so the next alarm is booked even if building the notification
        // below throws.
        App.instance.cleanScheduler.rescheduleNotification()

        // Alternate between RAM and cache notifications
        val opValue = App.instance.cleanOp.get() ?: CACHE
        if (opValue == RAM) {
            // The other value is stored before showing, so the next alarm picks the other message.
            App.instance.cleanOp.set(CACHE)
            showRam()
        } else {
            App.instance.cleanOp.set(RAM)
            showCache()
        }
    }


    fun showRam() {
        // The pair gives available RAM before total RAM. For example, total 4000 and available 3000
        // give 25 percent full.
        val (availableRam, totalRam) = AppManager(ctx).getRamMb()

        // The percentage of RAM in use fills the push_clean_ram template.
        val message =
            String.format(
                ctx.getString(R.string.push_clean_ram),
                (100 * (totalRam - availableRam) / totalRam)
            )

        App.instance.notificationHelper.showCacheNotification(
            ctx.getString(R.string.app_name),
            message
        )
    }

    fun showCache() {
        try {
            val manager = FileSystemManager(App.instance.applicationContext)
            // When there is no root cache folder the size is 0. blockingGet waits for the size
            // calculation on the receiver's thread.
            val newCacheFolderMb = manager.getRootCache()
                ?.let { manager.calculateDirSize(it).blockingGet() }
                ?: 0f

            val message =
                String.format(
                    ctx.getString(R.string.push_clean_cache),
                    newCacheFolderMb
                )

            App.instance.notificationHelper.showCacheNotification(
                ctx.getString(R.string.app_name),
                message
            )
        } catch (ignore: Throwable) {
        }
    }

}
