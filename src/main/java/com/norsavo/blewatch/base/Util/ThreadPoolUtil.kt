/*
 * Runs background work on one shared fixed thread pool with one thread per available processor.
 * Both submit methods check whether the pool is shut down and, if so, build a new pool before
 * queueing, so work can still be sent after `shutdown()`. `shutdown()` uses `shutdownNow`, which
 * interrupts running tasks and drops queued ones.
 */
package com.norsavo.blewatch.base.Util

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

object ThreadPoolUtil {
    @JvmField
    var executor: ExecutorService
    init {
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
    }

    fun execRunnable(runnable: Runnable) {
        Dt.d("execRunnable execRunnable entry")
        if (!executor.isShutdown) {
            Dt.d("execRunnable execute 执行任务")
            executor.execute(runnable)
        } else {
            // A shut-down executor would reject new tasks, so a fresh pool of the same size
            // replaces it first.
            executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
            executor.execute(runnable)
            Dt.d("execRunnable isShutdown true")
        }
    }

    fun <T> execCallable(callable: Callable<T>): Future<T> {
        Dt.d("execRunnable execCallable entry")
        if (!executor.isShutdown) {
            Dt.d("execCallable submit 执行任务")
            // The returned `Future` lets the caller wait for the result or cancel the task.
            return executor.submit(callable)
        } else {
            executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors())
            Dt.d("execCallable isShutdown true")
            return executor.submit(callable)
        }
    }

    fun shutdown() {
        if (!executor.isShutdown) {
            executor.shutdownNow()
        }
    }
}
