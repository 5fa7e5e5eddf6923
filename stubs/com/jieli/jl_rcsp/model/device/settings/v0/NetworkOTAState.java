// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.model.device.settings.v0;

/** The 4G-module OTA state that the watch reports: started, progress, finished, cancelled or failed. */
public class NetworkOTAState {
    public static final int START = 0, PROGRESS = 1, FINISH = 2, CANCEL = 3, ERROR = 4;
    private final int state, progress;

    public NetworkOTAState(int state, int progress) {
        this.state = state;
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "NetworkOTAState{state=" + state + ", progress=" + progress + "}";
    }
}
