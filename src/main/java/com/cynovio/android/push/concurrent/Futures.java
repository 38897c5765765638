/*
 * Wraps a known value in a Future that is already done, so get() returns it at once without an
 * executor.
 */
package com.cynovio.android.push.concurrent;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class Futures {
    private Futures() {
    }

    public static <T> Future<T> immediate(T value) {
        FutureTask<T> future = new FutureTask<>(() -> value);
        future.run();
        return future;
    }
}
