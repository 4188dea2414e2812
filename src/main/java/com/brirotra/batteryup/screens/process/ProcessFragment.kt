package com.brirotra.batteryup.screens.process

import com.brirotra.batteryup.cleaners.Progress

/**
 * A scan frees nothing, so released is null.
 */
private fun Progress.FsScanProgress.toProcProgress() =
    ProcessProgress(
        progress, path, null
    )

private fun Progress.RamCleanProgress.toProcProgress() =
    ProcessProgress(
        progress, app, released
    )

private fun Progress.FsCleanProgress.toProcProgress() =
    ProcessProgress(
        progress, path, released
    )
