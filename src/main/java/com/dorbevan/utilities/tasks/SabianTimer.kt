package com.dorbevan.utilities.tasks

import java.util.Timer
import kotlin.concurrent.fixedRateTimer

/**
 * Runs the closure every [period] seconds on a background timer thread between [start] and [stop].
 */
class SabianTimer(private val period: Long, private val closure: () -> Unit) {

    private var timer: Timer? = null

    @Synchronized
    fun start() {
        stop()
        timer = fixedRateTimer(name = "SabianTimer", daemon = true, initialDelay = 0L, period = period * 1000L) {
            closure()
        }
    }

    @Synchronized
    fun stop() {
        timer?.cancel()
        timer = null
    }
}
