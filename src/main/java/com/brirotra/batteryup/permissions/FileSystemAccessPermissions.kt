/*
 * Combines the runtime states of the external storage read and write permissions into one state,
 * and requests access through the shared RuntimePermissionsManager.
 */
package com.brirotra.batteryup.permissions

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import com.brirotra.batteryup.permissions.PermissionState.BLOCKED
import com.brirotra.batteryup.permissions.PermissionState.NOT_GRANTED

class FileSystemAccessPermissions(val permsManager: RuntimePermissionsManager) {

    fun getState(): PermissionState {

        val readState = permsManager.getPermissionState(READ_EXTERNAL_STORAGE)
        val writeState = permsManager.getPermissionState(WRITE_EXTERNAL_STORAGE)
        // The worst state wins: read GRANTED with write NOT_GRANTED gives NOT_GRANTED, and BLOCKED
        // on either gives BLOCKED.
        return when {
            (BLOCKED in arrayOf(readState, writeState)) -> BLOCKED
            (NOT_GRANTED in arrayOf(readState, writeState)) -> NOT_GRANTED
            else -> PermissionState.GRANTED
        }
    }

    fun request() {
        permsManager.requestPermission(WRITE_EXTERNAL_STORAGE)
    }
}
