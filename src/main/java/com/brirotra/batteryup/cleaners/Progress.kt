/*
 * Progress events for RAM cleaning, file cleaning and file scanning, each carrying a percentage
 * along with a name and size figures.
 */
package com.brirotra.batteryup.cleaners

sealed class Progress {

    class RamCleanProgress(
        val progress: Long,
        val app: String,
        val released: Float
    ) : Progress()

    class FsCleanProgress(
        val progress: Long,
        val path: String,
        val released: Float
    ) : Progress()

    class FsScanProgress(
        val progress: Long,
        val totalSize: Float,
        val currentSize: Float,
        val path: String
    ) : Progress()

}
