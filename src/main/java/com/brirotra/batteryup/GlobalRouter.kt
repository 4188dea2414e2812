/*
 * Wraps one FragmentActivity and starts the app's screens and system pages from it. Each screen's
 * own intent factory builds its intent from the application context. Every start goes through the
 * activity itself, so the new screens open in that activity's task.
 */
package com.brirotra.batteryup

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.brirotra.batteryup.screens.GDPRActivity
import com.brirotra.batteryup.screens.OptionsActivity
import com.brirotra.batteryup.screens.ProcessType
import com.brirotra.batteryup.screens.SplashActivity
import com.brirotra.batteryup.screens.process.ProcessActivity

class GlobalRouter(private val activity: FragmentActivity) {
    /**
     * Used only to build intents and read the package name; starting an activity from this context
     * would need FLAG_ACTIVITY_NEW_TASK.
     */
    val context: Context = activity.applicationContext

    companion object {
        private const val SCHEME = "package"
    }

    fun finish() {
        activity.finish()
    }

    fun gotoStart() {
        activity.startActivity(SplashActivity.intent(context))
    }

    fun gotoGDPR() {
        activity.startActivity(GDPRActivity.intent(context))
    }

    fun gotoProcess(process: ProcessType) {
        activity.startActivity(ProcessActivity.intent(context, process))
    }

    fun gotoOptions(process: ProcessType) {
        activity.startActivity(OptionsActivity.intent(context, process))
    }

    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // Produces a URI such as package:com.brirotra.batteryup, which the app-details
            // settings screen uses to pick this app.
            val uri = Uri.fromParts(SCHEME, context.packageName, null)
            data = uri
        }
        activity.startActivity(intent)
    }

    fun openPolicyLink() {
        val policyIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://privacy.example/policy.html")
        }
        // If no installed app can open the link, resolveActivity returns null and the call does
        // nothing, so ActivityNotFoundException is never raised here.
        if (policyIntent.resolveActivity(activity.packageManager) != null) activity.startActivity(policyIntent)
    }
}
