/*
 * Checks the options screen opened after a SCAN. It shows three items, dims any process already
 * recorded as done, and a tap records progress and opens that process. It also checks that a
 * native ad from AdMob or StartApp reaches its own card, on this screen and on the process screen.
 * Each ad is placed in the helper's nativeAdv subject before the screen that shows it is launched.
 */
package com.brirotra.batteryup

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import com.brirotra.batteryup.ad.AdvNative
import com.brirotra.batteryup.ad.admob.NativeAdv
import com.brirotra.batteryup.screens.OptionsActivity
import com.brirotra.batteryup.screens.ProcessType
import com.brirotra.batteryup.screens.process.ProcessActivity
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.dynamic.ObjectWrapper
import com.startapp.android.publish.ads.nativead.NativeAdDetails
import io.reactivex.subjects.BehaviorSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mockito.Mockito.mock
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class OptionsTest : AppTest() {

    /**
     * Returns the controller rather than the activity, so the ad test can destroy the screen
     * later.
     */
    private fun options() = launch<OptionsActivity>(OptionsActivity.intent(app, ProcessType.SCAN))

    @Test
    fun `options show three items, dim those already done, and a tap records progress and opens that process`() {
        recordAnalytics()
        // RAM is marked done before launch. So the middle item is the one expected to carry the
        // fix text and to be dimmed to 0.5.
        app.progressProvider.addProgress(ProcessType.RAM)
        val options = options().get()
        // The id order (cache, RAM, scan) must match both the title list and the alpha list below.
        val items = listOf(R.id.item_clean_cache, R.id.item_clean_ram, R.id.item_clean_scan).map { options.findViewById<View>(it) }
        assertEquals(
            listOf(R.string.options_screen_cache_option_title, R.string.options_screen_ram_option_title, R.string.options_screen_rescan_option_title)
                .map { app.getString(it) },
            items.map { it.findViewById<TextView>(R.id.txt_action).text.toString() }
        )
        assertEquals(app.getString(R.string.fix_ram), items[1].findViewById<TextView>(R.id.txt_fix).text.toString())
        assertEquals(listOf(1f, 0.5f, 1f), items.map { it.alpha })

        // Tapping cache adds CACHE beside the RAM recorded earlier. That gives a set of two, and a
        // process screen is started for CACHE.
        items[0].performClick()
        assertEquals(setOf(ProcessType.RAM, ProcessType.CACHE), app.progressProvider.allProgress())
        val cache = shadowOf(app).nextStartedActivity
        assertEquals(ProcessActivity::class.java.name, cache.component!!.className)
        assertEquals(ProcessType.CACHE, cache.getSerializableExtra("process_type"))
        assertTrue(options.isFinishing)
        // recordAnalytics runs before the launch, so the screen-open event is the first id,
        // followed only by the click.
        assertEquals(listOf("open_screen", "clean_cache_clicked"), sentIds)
    }

    @Test
    fun `a native ad from either network shows in its card, on the options and the process screen`() {
        val helper = app.adNativeHelpers.getValue(AdvNative.MAIN)
        // Each call is answered by method name, and any method not listed returns null.
        val admob = mock(UnifiedNativeAd::class.java) {
            when (it.method.name) {
                "getHeadline" -> "Fresh juice"
                // what the SDK's own ads hand to the ad view when they are registered with it
                "zzjo" -> ObjectWrapper.wrap(it.mock)
                else -> null
            }
        }
        // createDefault holds the ad as the current value, so the screen receives it as soon as it
        // subscribes.
        val admobAds = BehaviorSubject.createDefault<NativeAdv>(NativeAdv.Admob(admob))
        helper.nativeAdv = admobAds
        val controller = options()
        val options = controller.get()
        // Runs the UI work posted on the main looper before visibility is checked.
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, options.findViewById<View>(R.id.native_admob_card).visibility)
        assertEquals(View.GONE, options.findViewById<View>(R.id.native_startapp_card).visibility)
        assertEquals("Fresh juice", options.text(R.id.ad_headline))
        controller.destroy()
        // With no observers left after destroy, the screen has dropped its subscription when it
        // went away.
        assertFalse(admobAds.hasObservers())

        val startapp = object : NativeAdDetails {
            override fun getImageBitmap(): Bitmap? = null
            override fun getTitle() = "Cheap flights"
            override fun getDescription() = "To anywhere"
            override fun registerViewForInteraction(view: View) = Unit
        }
        // A new subject replaces the AdMob one, so the process screen sees only the StartApp ad.
        helper.nativeAdv = BehaviorSubject.createDefault(NativeAdv.Startapp(startapp))
        // Without a grant the process screen opens on its permission screen instead, as
        // ProcessFlowTest shows.
        grantStorage()
        val process = start<ProcessActivity>(ProcessActivity.intent(app, ProcessType.SCAN))
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, process.findViewById<View>(R.id.native_startapp_container).visibility)
        assertEquals(View.GONE, process.findViewById<View>(R.id.native_admob_container).visibility)
        assertEquals("Cheap flights", process.text(R.id.ad_sa_title))
        assertEquals("To anywhere", process.text(R.id.ad_sa_description))
    }
}
