/*
 * Runs work on three kinds of thread: a cached pool for independent background tasks, a
 * single-thread executor for tasks that must not overlap and must run in submission order, and the
 * main thread through a lazily bound Handler. Both executors use daemon threads named zz-task, so
 * queued work does not keep the JVM alive. execute, runInBackground and runAsync all reach the
 * same pool. Every main-thread method goes through handler(), which calls init first, so calling
 * init explicitly is optional.
 */
package com.zz.sdk.framework.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 任务执行器: background pool, one serial background thread, and main-thread posting.
 */
public class TaskExecutor {

    private static final ThreadFactory THREADS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "zz-task");
            thread.setDaemon(true);
            return thread;
        }
    };
    /**
     * Cached pool: idle threads are reused, and a new one is created whenever all are busy, with
     * no upper limit.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(THREADS);
    /**
     * Shares the daemon factory, so the serial thread also carries the name zz-task.
     */
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(THREADS);
    private static Handler mainHandler;

    /** Binds the main-thread handler (again only if the main looper changed). */
    public static synchronized void init() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    private static Handler handler() {
        init();
        return mainHandler;
    }

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    public static void runInBackground(Runnable task) {
        execute(task);
    }

    public static void runAsync(Runnable task) {
        execute(task);
    }

    /** Runs tasks one after another on a single background thread. */
    public static void runSerial(Runnable task) {
        SERIAL.execute(task);
    }

    /** Runs on the main thread: at once when already there, else posted. */
    public static void runOnUiThread(Runnable task) {
        // Inline execution means the task has finished before runOnUiThread returns; post and
        // postDelayed always queue, even on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler().post(task);
        }
    }

    public static void post(Runnable task) {
        handler().post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        handler().postDelayed(task, delayMillis);
    }

    /** Removes a pending post/postDelayed of the task. */
    public static void cancel(Runnable task) {
        // Removes only callbacks posted with this same Runnable instance; a task already running,
        // or one sent to POOL or SERIAL, is unaffected.
        handler().removeCallbacks(task);
    }
}
