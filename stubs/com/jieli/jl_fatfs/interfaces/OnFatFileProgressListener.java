// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_fatfs.interfaces;

/** Progress of a file operation on the watch: onProgress in percent, onStop with 0 on success or an error code. */
public interface OnFatFileProgressListener {
    void onStart(String path);

    void onProgress(float progress);

    void onStop(int result);
}
