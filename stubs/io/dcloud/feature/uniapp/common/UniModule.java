// Stand-in for the uni-app host (not served): the base of every uni-app native module.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public abstract class UniModule {
    /** The page instance the host created this module on; the host sets it. */
    public AbsSDKInstance mUniSDKInstance;
}
