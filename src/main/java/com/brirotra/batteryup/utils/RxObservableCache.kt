/*
 * Keeps Observables by string key in a concurrent map so callers can share one stream by key.
 */
package com.brirotra.batteryup.utils

import io.reactivex.Observable

import java.util.concurrent.ConcurrentHashMap

class RxObservableCache {
    private val observableCache = ConcurrentHashMap<String, Observable<*>>()

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String): Observable<T>? {
        // Generics are erased, so a wrong T passes here and fails only when items are used.
        return observableCache[key] as? Observable<T>
    }

    /**
     * Assigning null removes the key instead of storing null, which the map disallows.
     */
    operator fun set(key: String, observable: Observable<*>?) {
        if (observable != null)
            observableCache[key] = observable
        else
            observableCache.remove(key)
    }

    operator fun contains(key: String): Boolean {
        return observableCache.containsKey(key)
    }

    fun clear() {
        observableCache.clear()
    }
}
