/*
 * Lets a Bundle carry an optional Long, where an absent key means null.
 */
package com.brirotra.batteryup.utils

import android.os.Bundle

fun Bundle.putNullableLong(key: String, value: Long?) {
    value?.let {
        putLong(key, value)
    }
}

fun Bundle.getNullableLong(key: String): Long? {
    return if (containsKey(key))  getLong(key) else null
}
