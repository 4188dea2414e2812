/*
 * One step of a running process, as drawn on the progress screen.
 */
package com.brirotra.batteryup.screens.process

internal class ProcessProgress(
    val progress: Long,
    val output: String,
    val released: Float?
) {
    val isDone: Boolean
        get() = progress >= 100

}
