package com.brirotra.batteryup.analytic

import android.os.Bundle

import org.json.JSONObject

/**
 * Later maps win on duplicate keys, e.g. combine(mapOf("a" to 1), mapOf("a" to 2)) gives a=2.
 */
fun <K, V> combine(vararg maps: Map<K, V>) = HashMap<K, V>().apply {
    maps.forEach { putAll(it) }
}

// Only String, Float and Int values can be put into the bundle
fun Map<String, Any>.toBundle() = Bundle().apply {
    forEach { item ->
        when (val value = item.value) {
            is String -> putString(item.key, value)
            is Float -> putFloat(item.key, value)
            is Int -> putInt(item.key, value)
            else -> throw Exception("Unsupported data type")
        }
    }
}

fun Map<String, Any>.toJson() = JSONObject(this)
