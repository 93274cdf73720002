/*
 * until alternates 100 ms of looper time with a 20 ms real sleep so background threads can
 * deliver, and it checks the condition after each step; forMillis only advances the looper.
 */
package com.ixrator.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the paused main looper, with its clock, while background threads (HTTP, images) finish. */
public final class Idle {
    private Idle() {
    }

    /** Idles in 100 ms steps of looper time until the condition holds or about 20 s of real time pass. */
    public static boolean until(BooleanSupplier condition) {
        // The deadline is measured in real time, so a condition that never holds ends in false.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Idles the looper clock forward by the given time, in small steps. */
    public static void forMillis(long millis) {
        // Steps are whole 100 ms, so a time that isn't a multiple rounds up: 250 runs three steps,
        // or 300 ms.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
