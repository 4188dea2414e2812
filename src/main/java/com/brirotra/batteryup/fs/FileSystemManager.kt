/*
 * Measures and clears storage for the cleaners: it finds a cache root, sizes or deletes
 * directories as Rx sources that run only when subscribed, and reports total storage capacity in
 * gigabytes.
 */
package com.brirotra.batteryup.fs

import android.content.Context
import android.os.Environment
import android.os.StatFs

import io.reactivex.Completable
import io.reactivex.Single

import java.io.File
import java.util.ArrayList

class FileSystemManager(val context: Context) {

    fun getRootCache(): File? {
        return context.externalCacheDir?.parentFile?.parentFile
    }

    fun deleteDir(dir: File): Completable {
        return Completable.fromCallable {
            dir.deleteRecursively()
        }
    }

    fun getObjectsFromDir(dir: File): Array<File>? {
        return dir.listFiles()
    }

    fun calculateDirSize(root: File): Single<Float> {
        return Single.fromCallable {
            // Breadth-first walk: the queue holds directories still to list, and a directory whose
            // listFiles returns null adds nothing.
            val dirQueue = ArrayList<File>()
            dirQueue.add(root)
            var size = 0F
            while (dirQueue.any()) {
                val dir = dirQueue.first()
                dirQueue.remove(dir)
                dir.listFiles()?.forEach { file ->
                    if (file.isFile) {
                        size += file.length()
                    } else {
                        dirQueue.add(file)
                    }
                }
            }
            // Decimal megabytes: 2,500,000 bytes of files gives 2.5.
            return@fromCallable size / 1000000
        }
    }

    fun getMem(): Float {
        // Sums the total capacity of external storage and the system root, not their free space,
        // then divides by 1e9.
        return (getMemoryForPath(Environment.getExternalStorageDirectory().absolutePath) +
                getMemoryForPath(Environment.getRootDirectory().absolutePath)) / B_IN_GB
    }

    /**
     * Capacity is blockCountLong times blockSizeLong; any exception while reading the path counts
     * as zero bytes.
     */
    private fun getMemoryForPath(path: String): Long = try {
        val stat = StatFs(path )
        stat.blockCountLong * stat.blockSizeLong
    } catch (e: Exception) {
        0
    }

    companion object {
        private const val B_IN_GB = 1e+9F
    }
}
