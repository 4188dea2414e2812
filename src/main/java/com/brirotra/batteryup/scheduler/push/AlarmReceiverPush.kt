/*
 * Shows the daily reminder notification when its alarm fires, titled with the app name; it reads
 * App.instance and ignores the given context and intent.
 */
package com.brirotra.batteryup.scheduler.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brirotra.batteryup.App
import com.brirotra.batteryup.R

class AlarmReceiverPush : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        with(App.instance) {
            notificationHelper.showCacheNotification(appName, getString(R.string.push_reminder))
        }
    }
}
