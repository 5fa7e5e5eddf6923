package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * The server's functions of one watch app: watches whose name is appName are searched for and
 * shown with productImg; cameraSwitch lets the watch open the camera. Stored per user through
 * SportWatchAppFunctionConfigDTO_Table.
 */
public class SportWatchAppFunctionConfigDTO extends BaseModel {
    public long id;
    public long userId;
    public String appName;
    public String productImg;
    public boolean cameraSwitch;

    public String getAppName() {
        return appName;
    }
}
