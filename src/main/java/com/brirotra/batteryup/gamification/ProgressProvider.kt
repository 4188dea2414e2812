/*
 * Records which process types have finished; as a set, repeats count once, so isAll is true once
 * every ProcessType value has been added.
 */
package com.brirotra.batteryup.gamification

import com.brirotra.batteryup.screens.ProcessType

class ProgressProvider {
    private val progress = mutableSetOf<ProcessType>()

    fun addProgress(processType: ProcessType) {
        progress.add(processType)
    }

    fun allProgress(): Set<ProcessType> {
        return progress
    }

    fun clear() {
        progress.clear()
    }

    fun isAll() : Boolean {
        return  progress.size == ProcessType.values().size
    }
}
