package com.brirotra.batteryup

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.widget.TextView
import com.brirotra.batteryup.analytic.AnalyticImpl
import com.brirotra.batteryup.analytic.AnalyticInternalEvent
import com.brirotra.batteryup.analytic.AnalyticWrapper
import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.Screen
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent
import com.brirotra.batteryup.analytic.toAnalytic
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * What the tests share: the app as Robolectric starts it from the manifest, RxJava's clock driven
 * by the test, a wrapper that records what analytics sends, launcher apps and cache folders.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: App get() = App.instance
    val clock = TestScheduler()
    val sent = mutableListOf<AnalyticInternalEvent>()
    val sentIds get() = sent.map { it.id }

    /** Where the app looks for the apps' cache folders. */
    val root: File get() = app.externalCacheDir!!.parentFile!!.parentFile!!

    @Before
    fun driveRxClock() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        RxJavaPlugins.setIoSchedulerHandler { clock }
    }

    @After
    fun resetRxClock() = RxJavaPlugins.reset()

    /** Moves RxJava's and Robolectric's clocks on together, running the main thread's work as it falls due. */
    fun advance(ms: Long, step: Long = 50) {
        var left = ms
        while (left > 0) {
            val now = minOf(step, left)
            clock.advanceTimeBy(now, TimeUnit.MILLISECONDS)
            ShadowLooper.idleMainLooper(now, TimeUnit.MILLISECONDS)
            left -= now
        }
    }

    /** Keeps the app's own wrappers and adds one that records what each event is mapped to. */
    fun recordAnalytics(enabled: Boolean = true) {
        app.analytic = AnalyticImpl(enabled, *app.analytic.wrappers, object : AnalyticWrapper {
            override fun track(event: UserEvent, screen: Screen) {
                sent += event.toAnalytic(screen)
            }

            override fun track(screenEvent: ScreenEvent) {
                sent += screenEvent.toAnalytic()
            }
        })
    }

    fun install(name: String, game: Boolean = false) {
        val info = ApplicationInfo().apply {
            packageName = name
            if (game) category = ApplicationInfo.CATEGORY_GAME
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = name; applicationInfo = info })
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = name; this.name = "$name.Main" } }
        )
    }

    fun cacheFolder(name: String, bytes: Int, under: File = root): File = File(under, name).apply {
        File(this, "cache").mkdirs()
        File(this, "cache/data").writeBytes(ByteArray(bytes))
    }

    fun grantStorage() = shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)

    /** The activity set up to resumed, with its controller to take it on through its lifecycle. */
    inline fun <reified T : Activity> launch(intent: Intent = Intent(app, T::class.java)): ActivityController<T> =
        Robolectric.buildActivity(T::class.java, intent).setup()

    inline fun <reified T : Activity> start(intent: Intent = Intent(app, T::class.java)): T = launch<T>(intent).get()

    /** The class name of the next activity started, or null when none was. */
    fun nextStarted(): String? = shadowOf(app).nextStartedActivity?.component?.className

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
}
