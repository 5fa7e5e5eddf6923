package com.norsavo.blewatch.base.db;

import com.norsavo.blewatch.base.db.dbModel.NotificationData;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;

/**
 * Writes to the SDK's database.
 */
public class SaveDataUtil {

    public static SaveDataUtil newInstance() {
        return new SaveDataUtil();
    }

    /**
     * Stores records the watch synced, one row each; only models that have a table can be saved.
     */
    public void saveData(List<? extends BaseModel> list) {
        for (BaseModel data : list) {
            data.save();
        }
    }

    /**
     * Replaces the stored notification list with list.
     */
    public void saveNotificationList(List<NotificationData> list) {
        for (NotificationData old : SQLite.select().from(NotificationData.class).queryList()) {
            old.delete();
        }
        for (NotificationData data : list) {
            data.save();
        }
    }
}
