/*
 * Application subclass that, in onCreate, sets up analytics, ads, OneSignal push, remote config
 * and the clean and push schedulers, then offers them to the rest of the app through the static
 * instance. The lateinit fields and instance stay unset until onCreate runs, so reading them
 * earlier throws. Each lazy property is built from the application context on first access; rc and
 * cleanScheduler are first touched inside onCreate itself. Interstitial helpers are built on
 * demand and cached, while the native helper map is fixed once in onCreate.
 */
package com.brirotra.batteryup

import android.app.Activity
import android.app.Application
import android.os.Build
import android.webkit.WebView
import com.brirotra.batteryup.ad.AdHelper
import com.brirotra.batteryup.ad.AdvInterstitial
import com.brirotra.batteryup.ad.AdvNative
import com.brirotra.batteryup.ad.admob.AdNativeHelper
import com.brirotra.batteryup.ad.ironsource.IronSourceLifecycleHandler
import com.brirotra.batteryup.analytic.AnalyticImpl
import com.brirotra.batteryup.analytic.AnalyticWrapper
import com.brirotra.batteryup.analytic.wrappers.AppMetricaWrapperImpl
import com.brirotra.batteryup.analytic.wrappers.FacebookAnalyticWrapperImpl
import com.brirotra.batteryup.analytic.wrappers.FirebaseAnalyticsWrapperImpl
import com.brirotra.batteryup.analytic.wrappers.MixpanelWrapperImpl
import com.brirotra.batteryup.gamification.ProgressProvider
import com.brirotra.batteryup.gdpr.GDPRAccepted
import com.brirotra.batteryup.rc.RemoteConfig
import com.brirotra.batteryup.scheduler.LongValue
import com.brirotra.batteryup.scheduler.Scheduler
import com.brirotra.batteryup.scheduler.StringValue
import com.brirotra.batteryup.scheduler.clean.NotificationHelper
import com.brirotra.batteryup.scheduler.clean.SchedulerImpl
import com.brirotra.batteryup.scheduler.push.AlarmReceiverPush
import com.brirotra.batteryup.scheduler.push.PushSchedulerImpl
import com.brirotra.batteryup.utils.getProcessName
import com.brirotra.batteryup.utils.RxObservableCache
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.FirebaseAnalytics
import com.onesignal.OneSignal

class App: Application() {
    companion object {
        /**
         * Assigned only in onCreate; the setter is private, so no other class can replace it.
         */
        lateinit var instance: App
            private set
    }

    lateinit var analytic: AnalyticImpl

    lateinit var progressProvider: ProgressProvider

    val cleanScheduler: Scheduler by lazy { SchedulerImpl(applicationContext) }
    val notificationHelper: NotificationHelper by lazy { NotificationHelper(applicationContext) }
    val cleanTime: LongValue by lazy {
        LongValue(applicationContext, "clean_time")
    }
    val cleanOp: StringValue by lazy { StringValue(applicationContext, "clean_op") }
    val cache = RxObservableCache()
    val rc: RemoteConfig by lazy { RemoteConfig(applicationContext) }

    val appName: String by lazy { applicationContext.getString(R.string.app_name) }

    /**
     * Filled lazily by getAdvInterHelper, at most one helper per AdvInterstitial value.
     */
    private var advInterHelpers = mutableMapOf<AdvInterstitial, AdHelper>()
    /**
     * Empty until onCreate replaces it with a map holding only the MAIN entry; a lookup for any
     * other key returns null.
     */
    var adNativeHelpers = mapOf<AdvNative, AdNativeHelper>()

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(IronSourceLifecycleHandler())

        // Assigned before any later step, so anything those steps reach that reads App.instance
        // finds it set.
        instance = this

        // Consent is read once here and passed into AnalyticImpl.
        val isGDPRAccept = GDPRAccepted(applicationContext).get()

        val wrapperList = arrayOf<AnalyticWrapper>(
                AppMetricaWrapperImpl.init(this),
                FirebaseAnalyticsWrapperImpl(FirebaseAnalytics.getInstance(this)),
                FacebookAnalyticWrapperImpl.init(applicationContext, "YOUR_FACEBOOK_APP_ID"),
                MixpanelWrapperImpl.init(applicationContext, "YOUR_MIXPANEL_TOKEN")
        )
        // Must run before the native helper map and getAdvInterHelper, which both pass analytic
        // into their helpers; lateinit throws if it is read first.
        analytic = AnalyticImpl(isGDPRAccept, *wrapperList)

        progressProvider = ProgressProvider()
        initAd()
        AudienceNetworkAds.initialize(this)

        initOneSignal()
        // This is the first access to rc, so RemoteConfig is constructed here.
        rc.initialize()
        adNativeHelpers = mapOf(
                AdvNative.MAIN to AdNativeHelper(applicationContext, "YOUR_ADMOB_NATIVE_MAIN_UNIT_ID", analytic)
        )

        // First access to cleanScheduler, which builds SchedulerImpl here.
        cleanScheduler.initAll()
        PushSchedulerImpl(applicationContext, AlarmReceiverPush::class.java).init()
    }

    private fun initAd() {
        // Secondary processes need their own WebView data directory
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android 9 and later each process must use its own WebView data directory, and the
            // suffix has to be set before any WebView is created in that process, so this runs
            // before the ad SDKs start.
            val processName = applicationContext.getProcessName()
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
        MobileAds.initialize(applicationContext, "YOUR_ADMOB_APP_ID")
    }

    /**
     * Cached per type: only the first call builds a helper, with the application context of its
     * act, so no finished activity is kept; later calls ignore act and return that same helper.
     */
    fun getAdvInterHelper(act: Activity, type: AdvInterstitial): AdHelper {
        return advInterHelpers[type]
                ?: AdHelper(act.applicationContext, when (type) {
                    // The when is an expression with no else, so adding a constant to
                    // AdvInterstitial fails to compile until it gets a unit id here.
                    AdvInterstitial.START -> "YOUR_ADMOB_INTERSTITIAL_START_UNIT_ID"
                    AdvInterstitial.OTHER -> "YOUR_ADMOB_INTERSTITIAL_OTHER_UNIT_ID"
                }, analytic)
                        .also { advInterHelpers[type] = it }
    }

    private fun initOneSignal() {
        // An incoming notification is shown as a system notification even while the app is in
        // front, and the device is unsubscribed once the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init()
    }
}
