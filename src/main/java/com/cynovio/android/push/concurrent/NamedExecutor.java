/*
 * Runs submitted tasks one at a time, in submission order, on a single thread with the given name.
 * The thread is created on the first task and is a daemon, so it never keeps the process alive.
 */
package com.cynovio.android.push.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One background thread, named after its work. */
public class NamedExecutor {
    private final ExecutorService executor;

    public NamedExecutor(final String name) {
        executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    public Executor getExecutor() {
        return executor;
    }
}
