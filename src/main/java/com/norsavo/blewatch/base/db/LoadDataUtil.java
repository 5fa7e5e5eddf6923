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
import com.norsavo.blewatch.base.db.dbModel.BloodPressureData;
import com.norsavo.blewatch.base.db.dbModel.BloodPressureData_Table;
import com.norsavo.blewatch.base.db.dbModel.BodyHeatData;
import com.norsavo.blewatch.base.db.dbModel.BodyHeatData_Table;
import com.norsavo.blewatch.base.db.dbModel.EcgData;
import com.norsavo.blewatch.base.db.dbModel.EcgData_Table;
import com.norsavo.blewatch.base.db.dbModel.SleepData;
import com.norsavo.blewatch.base.db.dbModel.SleepData_Table;
import com.norsavo.blewatch.base.db.dbModel.StepData;
import com.norsavo.blewatch.base.db.dbModel.StepData_Table;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import transfer.DataType;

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
     * The records of one kind that the watch synced for the day of dayTime (ms, local time): steps,
     * sleep, blood pressure, ECG and body heat, whose times are epoch seconds. Kinds without a table
     * give an empty list.
     */
    public List<? extends BaseModel> getDayData(DataType type, long dayTime) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(dayTime);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long from = day.getTimeInMillis() / 1000;
        day.add(Calendar.DAY_OF_MONTH, 1);
        long to = day.getTimeInMillis() / 1000;
        switch (type) {
            case STEPS:
                return between(StepData.class, StepData_Table.time, from, to);
            case SLEEP:
                return between(SleepData.class, SleepData_Table.time, from, to);
            case BLOOD_PRESS:
                return between(BloodPressureData.class, BloodPressureData_Table.time, from, to);
            case ECG:
                return between(EcgData.class, EcgData_Table.time, from, to);
            case BODY_HEAT:
                return between(BodyHeatData.class, BodyHeatData_Table.time, from, to);
            default:
                return new ArrayList<>();
        }
    }

    private <T> List<T> between(Class<T> table, Property<Long> time, long from, long to) {
        return SQLite.select().from(table).where(OperatorGroup.clause().and(time.greaterThanOrEq(from)).and(time.lessThan(to))).queryList();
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
