/*
 * Adds FragmentManager helpers that empty the back stack, run a builder lambda inside a committed
 * transaction, and fetch the last fragment.
 */
package com.brirotra.batteryup.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

fun FragmentManager.clearBackStack() {
    val count = backStackEntryCount
    for (i in 0 until count) {
        // popBackStack only enqueues the pop, so the count and indices stay unchanged during this
        // loop.
        popBackStack(getBackStackEntryAt(i).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}


inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    beginTransaction().func().commit()
}

/**
 * Throws NoSuchElementException when no fragments are added.
 */
fun FragmentManager.top(): Fragment = fragments.last()
