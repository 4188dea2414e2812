/*
 * Wraps the AndroidX permission helpers for one Activity: getPermissionState maps a permission to
 * GRANTED, NOT_GRANTED or BLOCKED, and requestPermission starts the system request dialog.
 */
package com.brirotra.batteryup.permissions

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.brirotra.batteryup.permissions.PermissionState.BLOCKED
import com.brirotra.batteryup.permissions.PermissionState.NOT_GRANTED

/** Manager for runtime permissions */
class RuntimePermissionsManager(private val activity: Activity) {

    companion object {

        /**
         * Sent with every request; the activity's onRequestPermissionsResult receives it back with
         * the outcome.
         */
        private const val PERMISSION_REQUEST_CODE = 1000
    }

    private val appContext = activity.applicationContext


    fun getPermissionState(permission: String): PermissionState {

        val isGranted = ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED
        if (isGranted) return PermissionState.GRANTED
        // Reached only when not granted; if the system suggests a rationale the user can still be
        // asked, otherwise the state is reported as BLOCKED.
        val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
        if (shouldShowRationale) return NOT_GRANTED
        return BLOCKED
    }


    fun requestPermission(permission: String) {

        ActivityCompat.requestPermissions(activity, arrayOf(permission), PERMISSION_REQUEST_CODE)
    }

}
