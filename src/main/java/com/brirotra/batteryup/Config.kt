/*
 * Holds a shared 10,000 ms delay, readable anywhere, assignable only inside Config.
 */
package com.brirotra.batteryup

object Config {
    var FULL_OP_DELAY = 10000L
        private set
}
