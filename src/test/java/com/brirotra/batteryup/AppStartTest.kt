/*
 * Robolectric tests of startup and the first screens. They check what App builds when it starts,
 * including analytics wrappers, the native ad helper and two repeating alarms. They follow the
 * splash timer and its routing by stored consent, then the GDPR screen's buttons. The last test
 * covers the start screen's storage request, its scan button and its policy link. Time is moved
 * with advance, and started activities are read with nextStarted.
 */
package com.brirotra.batteryup

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import com.brirotra.batteryup.ad.AdvInterstitial
import com.brirotra.batteryup.ad.AdvNative
import com.brirotra.batteryup.analytic.wrappers.AppMetricaWrapperImpl
import com.brirotra.batteryup.analytic.wrappers.FacebookAnalyticWrapperImpl
import com.brirotra.batteryup.analytic.wrappers.FirebaseAnalyticsWrapperImpl
import com.brirotra.batteryup.analytic.wrappers.MixpanelWrapperImpl
import com.brirotra.batteryup.gdpr.GDPRAccepted
import com.brirotra.batteryup.scheduler.clean.AlarmReceiverClean
import com.brirotra.batteryup.scheduler.push.AlarmReceiverPush
import com.brirotra.batteryup.screens.GDPRActivity
import com.brirotra.batteryup.screens.ProcessType
import com.brirotra.batteryup.screens.SplashActivity
import com.brirotra.batteryup.screens.StartActivity
import com.brirotra.batteryup.screens.process.ProcessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AppStartTest : AppTest() {

    @Test
    fun `App start builds analytics off until consent, the native helper and both reminders, once`() {
        assertFalse(app.analytic.enabled)
        assertEquals(
            listOf(AppMetricaWrapperImpl::class, FirebaseAnalyticsWrapperImpl::class, FacebookAnalyticWrapperImpl::class, MixpanelWrapperImpl::class),
            app.analytic.wrappers.map { it::class }
        )
        assertNotNull(app.adNativeHelpers[AdvNative.MAIN])

        // Scheduled alarms keyed by the class name of the receiver each PendingIntent targets.
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
            .associateBy { shadowOf(it.operation).savedIntent.component!!.className }
        val clean = alarms.getValue(AlarmReceiverClean::class.java.name)
        assertEquals(app.cleanTime.get(), clean.triggerAtMs)
        // The clean alarm falls about twelve hours from now, within a minute, and matches the
        // stored clean time.
        assertEquals(12 * 3600_000.0, (clean.triggerAtMs - System.currentTimeMillis()).toDouble(), 60_000.0)
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getValue(AlarmReceiverPush::class.java.name).intervalMs)

        // Calling initAll again keeps the stored clean time rather than rescheduling it from now.
        val stored = app.cleanTime.get()
        app.cleanScheduler.initAll()
        assertEquals(stored, app.cleanTime.get())
    }

    @Test
    fun `splash fills its bar over ten seconds, then goes to GDPR on a first start and to the start screen after consent`() {
        recordAnalytics()
        val splash = start<SplashActivity>()
        // Halfway through ten seconds the bar stands at 100 of a max of 200, and nothing has been
        // started.
        advance(5_000)
        val bar = splash.findViewById<ProgressBar>(R.id.splash_progress_bar)
        assertEquals(100, bar.progress)
        assertEquals(200, bar.max)
        assertNull(nextStarted())
        // At ten seconds, with no consent stored, the splash finishes and opens GDPR.
        advance(5_000)
        assertEquals(GDPRActivity::class.java.name, nextStarted())
        assertTrue(splash.isFinishing)
        // The START interstitial helper holds the application, not the splash activity.
        assertSame(app, app.getAdvInterHelper(splash, AdvInterstitial.START).context)
        assertEquals(listOf("open_screen", "splash_delay_postad"), sentIds)
        assertEquals("splash_screen", sent[0].fullPayload["screen_name"])

        // With consent stored, the same ten seconds lead to the start screen instead.
        GDPRAccepted(app).set(true)
        start<SplashActivity>()
        advance(10_000)
        assertEquals(StartActivity::class.java.name, nextStarted())
    }

    @Test
    fun `accepting GDPR stores consent, turns analytics on and goes to the start screen`() {
        recordAnalytics()
        val gdpr = start<GDPRActivity>()
        val consent = arrayListOf<View>()
        // The consent text is shown in exactly one view.
        gdpr.window.decorView.findViewsWithText(consent, app.getString(R.string.gdpr_screen_text), View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, consent.size)
        gdpr.findViewById<View>(R.id.txt_link).performClick()
        assertEquals(listOf("open_screen", "policy_clicked"), sentIds)
        assertEquals("gdpr_screen", sent[1].fullPayload["screen_name"])

        // Turned off first, so the checks below show that accepting turns it back on.
        app.analytic.enabled = false
        gdpr.findViewById<View>(R.id.btn_accept).performClick()
        assertTrue(GDPRAccepted(app).get())
        assertTrue(app.analytic.enabled)
        assertTrue(gdpr.isFinishing)
        assertEquals(StartActivity::class.java.name, nextStarted())
    }

    @Test
    fun `start screen asks for storage, tracks the answer, scans on its button and opens the policy when it can`() {
        recordAnalytics()
        val controller = launch<StartActivity>()
        val start = controller.get()
        // Only WRITE_EXTERNAL_STORAGE is requested, as FileSystemAccessPermissions.request does.
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), shadowOf(start).lastRequestedPermission.requestedPermissions.toList())
        grantStorage()
        // Restarting after the grant makes the screen report permission_granted; open_screen
        // appears once because the same screen is not resent.
        controller.stop().start()
        assertEquals(listOf("open_screen", "permission_granted"), sentIds)

        // The start button opens ProcessActivity with ProcessType.SCAN under process_type and
        // finishes this screen.
        start.findViewById<View>(R.id.btn_start).performClick()
        val scan = shadowOf(app).nextStartedActivity
        assertEquals(ProcessActivity::class.java.name, scan.component!!.className)
        assertEquals(ProcessType.SCAN, scan.getSerializableExtra("process_type"))
        assertTrue(start.isFinishing)

        start.findViewById<View>(R.id.txt_link).performClick()
        // With no activity able to open the policy link, clicking starts nothing; once the package
        // manager resolves it, the same click opens it.
        assertNull(nextStarted())
        val policy = Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy.html"))
        shadowOf(app.packageManager).addResolveInfoForIntent(
            policy, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "browser.Main" } }
        )
        start.findViewById<View>(R.id.txt_link).performClick()
        assertEquals(policy.data, shadowOf(app).nextStartedActivity.data)
    }
}
