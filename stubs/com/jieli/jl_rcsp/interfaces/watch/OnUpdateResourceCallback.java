// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.interfaces.watch;

/** Progress of a resource update; onStop gives the firmware file that the update left for an OTA, or null. */
public interface OnUpdateResourceCallback {
    void onStart(String path, int total);

    void onProgress(int index, String name, float progress);

    void onStop(String firmwarePath);

    /** The update stopped with an error code; path is the resource file. */
    void onError(int code, String path);
}
