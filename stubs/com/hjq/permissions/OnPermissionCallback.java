// Replacement for XXPermissions, written from the project's callers.
package com.hjq.permissions;

import java.util.List;

/** Told the outcome of a request: onGranted when at least one permission is granted, onDenied when any is denied. */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean allGranted);

    /** doNotAskAgain: a denied permission can no longer be asked for (the user chose "don't ask again"). */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
