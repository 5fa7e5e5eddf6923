// Stand-in for the uni-app host (not served): the page instance that a module runs on.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

public interface AbsSDKInstance {
    /** The page's context, an Activity while a page shows. */
    Context getContext();

    /** Sends a global event to every JS page that listens for it. */
    void fireGlobalEventCallback(String eventName, Map<String, Object> params);
}
