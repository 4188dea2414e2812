/*
 * Walks a directory's entries, or the installed app list when file access is not granted or no
 * root is given, and emits progress as it cleans or scans. Each pass zips its items with an
 * interval timer, so items come out one per delay and the whole run takes about fullOpDelay
 * milliseconds. A stateful mapper turns each step into a running percentage and a cumulative size.
 */
package com.brirotra.batteryup.cleaners

import com.brirotra.batteryup.fs.FileSystemManager
import com.brirotra.batteryup.permissions.FileSystemAccessPermissions
import com.brirotra.batteryup.permissions.PermissionState
import com.brirotra.batteryup.ram.AppManager
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Observables
import java.io.File
import java.util.concurrent.TimeUnit

class FsOperations(
    val fullOpDelay: Long,
    val fsManager: FileSystemManager,
    val appManager: AppManager,
    val fileSystemAccessPermissions: FileSystemAccessPermissions
) {

    fun clean(root: File?): Observable<Progress.FsCleanProgress> =
        Observable.defer {
            if (PermissionState.GRANTED == fileSystemAccessPermissions.getState() && root != null) cleanCache(root)
            else iterateCache()
                .map { Progress.FsCleanProgress(it.first, it.second, it.third) }
        }

    fun scan(root: File?): Observable<Progress.FsScanProgress> =
        Observable.defer {
            // Without access, only the app names are replayed: both sizes stay 0 and the app name
            // fills the path.
            if (PermissionState.GRANTED == fileSystemAccessPermissions.getState() && root != null) scanCache(root)
            else iterateCache()
                .map { Progress.FsScanProgress(it.first, 0f, 0f, it.second) }

        }

    private fun iterateCache(): Observable<Triple<Long, String, Float>> {
        // blockingGet blocks the subscribing thread until the app list arrives.
        val appList = appManager.getAppList().blockingGet()
        val delay = calculateDelay(appList.size)
        // Each app passes as a zero-size step, since nothing on disk is read here.
        return Observables.zip(
            Observable.fromIterable(appList),
            Observable.interval(delay, TimeUnit.MILLISECONDS)
        )
            .map { Pair(it.first, 0f) }
            .map(progressTransform(appList.size))
    }

    private fun scanCache(root: File): Observable<Progress.FsScanProgress> {
        // A null listing becomes empty, so the zip completes with no emissions and the percentage
        // division never runs.
        val folderList = fsManager.getObjectsFromDir(root).orEmpty()
        val delay = calculateDelay(folderList.size)
        return Observables.zip(
            Observable.fromIterable(folderList.toList()),
            Observable.interval(delay, TimeUnit.MILLISECONDS)
        )
            .map { it.first }
            .flatMapSingle { obj ->
                fsManager.calculateDirSize(obj).map { Pair(it, obj) }
            }
            .map(object : Function<Pair<Float, File>, Progress.FsScanProgress> {
                // These counters live in the mapper object, so they build up across emissions;
                // with 4 folders the percentages are 25, 50, 75 and 100.
                var idx: Long = 0L
                var totalSize: Float = 0f
                override fun apply(objSize: Pair<Float, File>): Progress.FsScanProgress {
                    val objectSize = objSize.first
                    val obj = objSize.second
                    idx++
                    totalSize += objectSize
                    return Progress.FsScanProgress(
                        idx * 100 / folderList.size,
                        totalSize,
                        objectSize,
                        obj.name
                    )
                }
            })
    }

    private fun cleanCache(root: File): Observable<Progress.FsCleanProgress> {
        val folderList = fsManager.getObjectsFromDir(root).orEmpty()
        val appList = appManager.getAppList().blockingGet()
        val gamesList = appManager.getGamesList().blockingGet()
        val delay = calculateDelay(folderList.size)
        // Only folders named after a non-game app are deleted; all other folders pass through as
        // 0.
        val cleanFolders = appList.minus(gamesList)
        return Observables.zip(
            Observable.fromIterable(folderList.toList()),
            Observable.interval(delay, TimeUnit.MILLISECONDS)
        )
            .map { it.first }
            .flatMapSingle { obj ->
                if (!cleanFolders.contains(obj.name)) Single.just(Pair(obj.name, 0f))
                else  fsManager.calculateDirSize(obj).flatMap {
                    // The size is measured before deletion, because afterwards there is nothing
                    // left to measure; a failing delete ends the stream with an error.
                    fsManager.deleteDir(obj).andThen(Single.just(Pair(obj.name, it)))
                }
            }.map(progressTransform(folderList.size))
            .map { Progress.FsCleanProgress(it.first, it.second, it.third) }
    }

    private fun calculateDelay(size: Int): Long {
        // With no items there is nothing to spread the delay over
        if (size == 0) return fullOpDelay
        // Integer division applies: 3000 ms over 7 items gives 428 ms per item.
        return fullOpDelay / size
    }

    private fun progressTransform(size: Int): Function<Pair<String, Float>, Triple<Long, String, Float>> {
        return object : Function<Pair<String, Float>, Triple<Long, String, Float>> {
            var idx: Long = 0
            var released: Float = 0f
            override fun apply(step: Pair<String, Float>): Triple<Long, String, Float> {
                idx++
                val cacheApp = step.first
                val cleaned = step.second
                // released is a running total, so each emission carries everything freed so far,
                // not just this step.
                released += cleaned
                return Triple(idx * 100 / size, cacheApp, released)
            }
        }
    }


}
