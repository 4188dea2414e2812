/*
 * Shows three action items (clean cache, clean RAM, rescan) and a native ad on one screen. Tapping
 * an item records its process type in the progress provider, logs an analytics event, closes this
 * screen and opens that process. Items whose type appears in the provider's progress list are
 * dimmed. Ad subscriptions collect in adDisposable, which is disposed when the screen is
 * destroyed, and a screen event is logged on each start.
 */
package com.brirotra.batteryup.screens

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.brirotra.batteryup.App
import com.brirotra.batteryup.GlobalRouter
import com.brirotra.batteryup.R
import com.brirotra.batteryup.ad.AdvNative
import com.brirotra.batteryup.ad.admob.NativeAdv
import com.brirotra.batteryup.analytic.Analytic
import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.Screen
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent

import com.google.android.gms.ads.formats.UnifiedNativeAdView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

class OptionsActivity : AppCompatActivity() {

    private val globalRouter by lazy {
        GlobalRouter(this)
    }

    private val analytic: Analytic by lazy { App.instance.analytic }
    private val progressProvider by lazy { App.instance.progressProvider }

    /**
     * The extras are force-unwrapped, so the first read throws unless the screen was started with
     * an Intent built by intent(), which stores this key.
     */
    private val process: ProcessType by lazy { intent.extras!!.getSerializable(ARG_PROCESS_TYPE) as ProcessType }
    /**
     * Holds every subscription this screen makes so that one dispose() in onDestroy releases them
     * all.
     */
    private val adDisposable = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_options)

        findViewById<View>(R.id.item_clean_cache).setupItem(
            title = R.string.options_screen_cache_option_title,
            description = R.string.options_screen_cache_option_description,
            icon = R.drawable.xxx_option_speedup,
            fix = R.string.fix_cache,
            colorId = R.color.xxx_option_blue,
            buttonBackgroundId = R.drawable.button_green
        ) {
            // All three items follow the same order: record progress, track the event, finish this
            // screen, then route to the process.
            progressProvider.addProgress(ProcessType.CACHE)
            analytic.track(UserEvent.CleanCacheClicked)
            globalRouter.finish()
            globalRouter.gotoProcess(ProcessType.CACHE)
        }

        findViewById<View>(R.id.item_clean_ram).setupItem(
            title = R.string.options_screen_ram_option_title,
            description = R.string.options_screen_ram_option_description,
            icon = R.drawable.xxx_option_battery,
            fix = R.string.fix_ram,
            colorId = R.color.xxx_option_cyan,
            buttonBackgroundId = R.drawable.button_green
        ) {
            progressProvider.addProgress(ProcessType.RAM)
            analytic.track(UserEvent.CleanRamClicked)
            globalRouter.finish()
            globalRouter.gotoProcess(ProcessType.RAM)
        }

        findViewById<View>(R.id.item_clean_scan).setupItem(
            title = R.string.options_screen_rescan_option_title,
            description = R.string.options_screen_rescan_option_description,
            icon = R.drawable.xxx_option_rescan,
            fix = R.string.rescan,
            colorId = R.color.xxx_option_green,
            buttonBackgroundId = R.drawable.button_blue
        ) {
            progressProvider.addProgress(ProcessType.SCAN)
            analytic.track(UserEvent.RescanClicked)
            globalRouter.finish()
            globalRouter.gotoProcess(ProcessType.SCAN)
        }

        // Dimming only lowers alpha, so dimmed items still take clicks. SCAN and RESCAN both map
        // to the scan item. For example, a list of [RAM, RESCAN] dims the RAM and scan items and
        // leaves the cache item at full opacity.
        progressProvider.allProgress().forEach {
            when (it) {
                ProcessType.RAM -> findViewById<View>(R.id.item_clean_ram).alpha = 0.5f
                ProcessType.CACHE -> findViewById<View>(R.id.item_clean_cache).alpha = 0.5f
                ProcessType.SCAN, ProcessType.RESCAN -> findViewById<View>(R.id.item_clean_scan).alpha = 0.5f
            }
        }

        // setupAd() returns a new empty CompositeDisposable, so this adds nothing that needs
        // releasing yet.
        adDisposable += setupAd()

        // Runs only when a helper is registered under AdvNative.MAIN. Views are changed on the
        // main thread, and each emission shows exactly one of the two ad cards while hiding the
        // other. The subscription is disposed with this screen.
        App.instance.adNativeHelpers[AdvNative.MAIN]?.let { adHelper ->
            adHelper.nativeAdv
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { adv ->
                    when (adv) {
                        is NativeAdv.Admob -> {
                            showNativeAdmob(adv.adv, findViewById<UnifiedNativeAdView>(R.id.native_admob_container))
                            findViewById<CardView>(R.id.native_admob_card).visibility = View.VISIBLE
                            findViewById<CardView>(R.id.native_startapp_card).visibility = View.GONE
                        }
                        is NativeAdv.Startapp -> {
                            showNativeStartapp(adv.adv, findViewById<FrameLayout>(R.id.native_startapp_container))
                            findViewById<CardView>(R.id.native_admob_card).visibility = View.GONE
                            findViewById<CardView>(R.id.native_startapp_card).visibility = View.VISIBLE
                        }
                    }

                    // After each ad is shown, the helper's reload is called with this activity.
                    adHelper.reload(this)
                }?.let { adDisposable += it }
        }
    }

    override fun onStart() {
        super.onStart()

        // Logged in onStart rather than onCreate, so it fires every time the screen becomes
        // visible, including on return from the background.
        analytic.track(ScreenEvent(Screen.OPTIONS))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops later ad emissions from touching the views of a destroyed activity.
        adDisposable.dispose()
    }

    /**
     * Runs on an item's root view, so each findViewById searches only inside that item, letting
     * all three items reuse the same child ids. The title, description and fix arguments are
     * string resources, and colorId is applied as the icon's background resource. The whole item,
     * not just the fix button, triggers the action.
     */
    private fun View.setupItem(
        title: Int,
        description: Int,
        icon: Int,
        fix: Int,
        colorId: Int,
        buttonBackgroundId: Int,
        action: () -> Unit
    ) {
        findViewById<TextView>(R.id.txt_action).text = resources.getString(title)
        findViewById<TextView>(R.id.txt_action_description).text = resources.getString(description)
        findViewById<TextView>(R.id.txt_fix).text = resources.getString(fix)
        findViewById<TextView>(R.id.txt_fix).setBackgroundResource(buttonBackgroundId)
        findViewById<ImageView>(R.id.img_action).setImageResource(icon)
        findViewById<ImageView>(R.id.img_action).setBackgroundResource(colorId)

        setOnClickListener { action.invoke() }
    }

    /**
     * Always returns a fresh, empty disposable, so it subscribes to nothing.
     */
    private fun setupAd(): CompositeDisposable = CompositeDisposable()

    companion object {
        private const val ARG_PROCESS_TYPE = "process_type"

        // ProcessType is an enum, and therefore Serializable, so it is stored with putExtra and
        // read back with getSerializable.
        fun intent(context: Context, process: ProcessType): Intent {
            val intent = Intent(context, OptionsActivity::class.java)
            intent.putExtra(ARG_PROCESS_TYPE, process)
            return intent
        }
    }
}
