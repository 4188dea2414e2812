package com.brirotra.batteryup.cleaners

import com.brirotra.batteryup.ram.AppManager

import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables

import java.util.concurrent.TimeUnit

class RamCleaner (val fullOpDelay: Long, val appManager: AppManager) {
    fun clean(): Observable<Progress.RamCleanProgress> {
        // Kills apps one at a time, spreading fullOpDelay evenly across them; an empty list takes
        // the whole delay and completes at once.
        return appManager.getAppList().flatMapObservable { apps ->
            val delay = if (apps.isEmpty()) fullOpDelay else fullOpDelay / apps.size
            val availableMem = appManager.getRamMb().first
            var idx = 0L
            // Zip releases one app per interval tick and completes after the last app.
            Observables.zip(Observable.fromIterable(apps), Observable.interval(delay, TimeUnit.MILLISECONDS)) { app, _ -> app }
                    .doOnNext { appManager.killApp(it) }
                    .map {
                        idx += 1
                        // This is an integer percent: for example, 3 of 4 apps gives 75.
                        val progress = 100 * idx / apps.size
                        Progress.RamCleanProgress(progress, it, appManager.getRamMb().first - availableMem)
                    }
        }
    }
}
