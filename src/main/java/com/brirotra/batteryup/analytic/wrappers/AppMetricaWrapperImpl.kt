/*
 * Reports screen and user events to AppMetrica by converting each with toAnalytic and sending its
 * id with fullPayload. The constructor is private, so instances come only from init. init
 * activates the SDK with the app's version code and enables activity auto-tracking before it
 * returns the wrapper, so reporting through this class cannot come before activation.
 */
package com.brirotra.batteryup.analytic.wrappers

import android.app.Application
import android.os.Build
import com.brirotra.batteryup.analytic.AnalyticWrapper
import com.brirotra.batteryup.analytic.entities.UserEvent
import com.brirotra.batteryup.analytic.entities.navigation.Screen
import com.brirotra.batteryup.analytic.entities.navigation.ScreenEvent
import com.brirotra.batteryup.analytic.toAnalytic
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class AppMetricaWrapperImpl private constructor() : AnalyticWrapper {
    override fun track(screenEvent: ScreenEvent) {
        screenEvent.toAnalytic().run { YandexMetrica.reportEvent(id, fullPayload) }
    }

    override fun track(event: UserEvent, screen: Screen) {
        event.toAnalytic(screen).run { YandexMetrica.reportEvent(id, fullPayload) }
    }

    companion object {
        fun init(app: Application) = run {
            YandexMetrica.activate(
                app.applicationContext,
                YandexMetricaConfig.newConfigBuilder("00000000-0000-0000-0000-000000000000")
                    .withAppVersion(app.getVersionCode())
                    .build()
            )
            YandexMetrica.enableActivityAutoTracking(app)


            AppMetricaWrapperImpl()
        }
    }
}

/**
 * Reads this package's version code as a string, using longVersionCode from Android P (API 28) on
 * and the older int versionCode below it.
 */
internal fun Application.getVersionCode(): String = packageManager
    .getPackageInfo(packageName, 0)
    .run { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode else versionCode }
    .toString()
