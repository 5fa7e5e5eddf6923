// Stand-in for the uni-app host (not served): the app hook that the host calls at start.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    /** Called in the main process when the app starts. */
    void onCreate(Application application);

    /** Called in every other process of the app when it starts. */
    void onSubProcessCreate(Application application);
}
