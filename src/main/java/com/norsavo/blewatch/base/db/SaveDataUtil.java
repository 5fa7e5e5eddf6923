package com.norsavo.blewatch.base.db;

import com.norsavo.blewatch.base.db.dbModel.NotificationData;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

/**
 * Writes to the SDK's database.
 */
public class SaveDataUtil {

    public static SaveDataUtil newInstance() {
        return new SaveDataUtil();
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
