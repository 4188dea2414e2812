/*
 * Shows a text message as a toast on the context it was given.
 */
package com.brirotra.batteryup.utils

import android.content.Context
import android.widget.Toast

class ToastHelper(private val context: Context) {

    /**
     * Every message uses Toast.LENGTH_LONG.
     */
    fun show(text: String) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }
}
