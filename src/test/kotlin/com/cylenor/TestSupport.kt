package com.cylenor

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import server.CyleNorBackend

/** One backend stand-in for the whole test JVM; ServerApi reads its URL from cylenor.baseUrl. */
object TestBackend {
    /**
     * Lazy, so the server starts once per JVM and the property is set before anything reads it.
     */
    val server: CyleNorBackend by lazy {
        CyleNorBackend.start().also { System.setProperty("cylenor.baseUrl", it.baseUrl()) }
    }
}

/**
 * Runs the main looper (50 ms of its clock a turn, so delays run) until [done] holds (network calls
 * finish on IO threads), or fails.
 */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Advances the looper clock by 50 ms, so delayed posts due in that window run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        // Timeout is wall-clock time; on expiry check throws IllegalStateException.
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        // Gives the IO threads real time to post their results.
        Thread.sleep(20)
    }
}
