// Replacement for the JieLi SDK, written from the project's callers.
package com.jieli.jl_rcsp.interfaces.network;

/** Progress of a 4G-module OTA, in percent. */
public interface OnNetworkOTACallback {
    void onStart();

    void onProgress(int progress);

    void onStop();

    void onCancel();

    void onError(int code, String message);
}
