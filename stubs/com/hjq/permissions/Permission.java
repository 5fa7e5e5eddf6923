// Replacement for XXPermissions, written from the project's callers.
package com.hjq.permissions;

import android.Manifest;

public final class Permission {
    public static final String READ_SMS = Manifest.permission.READ_SMS;

    private Permission() {
    }
}
