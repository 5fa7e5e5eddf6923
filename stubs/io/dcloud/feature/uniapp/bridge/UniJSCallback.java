// Stand-in for the uni-app host (not served): a JS callback that a module hands results to.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Hands data to JS and keeps the callback for later calls. */
    void invokeAndKeepAlive(Object data);
}
