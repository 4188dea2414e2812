/*
 * Finds this process's name by matching its pid against ActivityManager's running app processes,
 * returning null when no entry matches.
 */
package com.brirotra.batteryup.utils

import android.app.ActivityManager
import android.content.Context

fun Context.getProcessName(): String? {
    val pid = android.os.Process.myPid()

    val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    for (process in am.runningAppProcesses) {
        if (pid == process.pid) return process.processName
    }

    return null
}
