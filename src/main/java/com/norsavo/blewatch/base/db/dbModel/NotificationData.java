package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Whether the notifications of one app (appPkg, e.g. "message" for SMS) go to the watch. Stored
 * through NotificationData_Table.
 */
public class NotificationData extends BaseModel {
    public long id;
    public String appPkg;
    public int icon;
    public String appName;
    public boolean enable;

    public NotificationData() {
    }

    public NotificationData(String appPkg, int icon, String appName, boolean enable) {
        this.appPkg = appPkg;
        this.icon = icon;
        this.appName = appName;
        this.enable = enable;
    }
}
