/*
 * Posts the app's notifications. On Android O and later it first creates a high-importance
 * channel. It then builds a notification whose tap opens SplashActivity through a task stack.
 * Every notification uses id 1, so a new one replaces any still on screen.
 */
package com.brirotra.batteryup.scheduler.clean

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.brirotra.batteryup.R
import com.brirotra.batteryup.screens.SplashActivity

class NotificationHelper(private val context: Context) {

  fun showCacheNotification(title: String, body: String) {
    showNotification(title, body, "cache_hints", "Cache hints")
  }

  private fun showNotification(title: String, body: String, channelId: String, channelName: String) {
    val notificationManager =
      context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // Channels exist only from O onward. Creating one that already exists does not add a
    // duplicate.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      notificationManager.createNotificationChannel(
        NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
      )
    }

    val builder = NotificationCompat.Builder(context, channelId)
      .setSmallIcon(R.mipmap.ic_launcher)
      .setContentTitle(title)
      .setContentText(body)

    val resultIntent = Intent(context, SplashActivity::class.java)
    val stackBuilder = TaskStackBuilder.create(context)
    stackBuilder.addNextIntent(resultIntent)
    // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and updates it in
    // place.
    val resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

    builder.setContentIntent(resultPendingIntent)
    val notification = builder.build()

    // The fixed id 1 makes notifications replace each other rather than stack.
    notificationManager.notify(1, notification)
  }
}
