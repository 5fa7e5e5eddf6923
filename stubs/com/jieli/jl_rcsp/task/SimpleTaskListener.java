// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.task;

/** Told when a task begins, finishes, or fails with a code; override what is needed. */
public abstract class SimpleTaskListener {
    public void onBegin() {
    }

    public void onFinish() {
    }

    public void onError(int code, String message) {
    }
}
