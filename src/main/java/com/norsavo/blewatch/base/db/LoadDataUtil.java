package com.norsavo.blewatch.base.db;

import com.norsavo.blewatch.base.db.dbModel.AutoMeasureData;
import com.norsavo.blewatch.base.db.dbModel.NotificationData;
import com.norsavo.blewatch.base.db.dbModel.NotificationData_Table;
import com.norsavo.blewatch.base.db.dbModel.SportWatchAppFunctionConfigDTO;
import com.norsavo.blewatch.base.db.dbModel.SportWatchAppFunctionConfigDTO_Table;
import com.norsavo.blewatch.base.db.dbModel.UserModel;
import com.norsavo.blewatch.base.db.dbModel.UserModel_Table;
import com.norsavo.blewatch.base.db.dbModel.Weather;
import com.norsavo.blewatch.base.db.dbModel.Weather_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;

/**
 * Reads from the SDK's database. userId is the user id kept in the preferences; it is the id of
 * the user's UserModel row. Each getter returns null when nothing is stored.
 */
public class LoadDataUtil {

    public static LoadDataUtil newInstance() {
        return new LoadDataUtil();
    }

    public UserModel getUserInfo(long userId) {
        return SQLite.select().from(UserModel.class).where(UserModel_Table.id.eq(userId)).querySingle();
    }

    /**
     * The MAC address of the watch bound to the user (its deviceCode).
     */
    public String getMacAddress(long userId) {
        UserModel user = getUserInfo(userId);
        return user == null ? null : user.deviceCode;
    }

    public Weather getWeather(String city) {
        return SQLite.select().from(Weather.class).where(Weather_Table.city.eq(city)).querySingle();
    }

    public AutoMeasureData getAutoMeasureData() {
        return SQLite.select().from(AutoMeasureData.class).querySingle();
    }

    public SportWatchAppFunctionConfigDTO getSportConfig(long userId) {
        return SQLite.select().from(SportWatchAppFunctionConfigDTO.class)
                .where(SportWatchAppFunctionConfigDTO_Table.userId.eq(userId)).querySingle();
    }

    /**
     * Whether the notifications of appPkg go to the watch; false for an app not in the list.
     */
    public boolean getNotificationAble(String appPkg) {
        NotificationData data = SQLite.select().from(NotificationData.class)
                .where(NotificationData_Table.appPkg.eq(appPkg)).querySingle();
        return data != null && data.enable;
    }
}
