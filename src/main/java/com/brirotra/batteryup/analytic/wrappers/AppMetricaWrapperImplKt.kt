package com.brirotra.batteryup.analytic.wrappers

import android.app.Application
import android.os.Build

/**
 * API 28 and later read longVersionCode; older releases fall back to the int versionCode.
 */
internal fun Application.getVersionCode(): String = packageManager
    .getPackageInfo(packageName, 0)
    .run { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode else versionCode }
    .toString()
