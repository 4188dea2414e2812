package com.brirotra.batteryup.permissions

enum class PermissionState { // state of permissions
    /**
     * BLOCKED means not granted and no rationale to show.
     */
    GRANTED, NOT_GRANTED, BLOCKED
}
