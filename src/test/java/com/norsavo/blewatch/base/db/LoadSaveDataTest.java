/*
 * Robolectric checks of LoadDataUtil and SaveDataUtil against the app's DBFlow database. They
 * cover notification switches per app, users and their watch MAC, weather, auto-measure and sport
 * config, and the upgrade of a version 24 file. openDatabase runs FlowManager.init before each
 * test so the tables exist. The upgrade test writes the old schema straight through SQLiteDatabase
 * and then initialises again.
 */
package com.norsavo.blewatch.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norsavo.blewatch.base.db.dbModel.AutoMeasureData;
import com.norsavo.blewatch.base.db.dbModel.NotificationData;
import com.norsavo.blewatch.base.db.dbModel.SportWatchAppFunctionConfigDTO;
import com.norsavo.blewatch.base.db.dbModel.UserModel;
import com.norsavo.blewatch.base.db.dbModel.Weather;
import com.norsavo.blewatch.base.db.various.AppDatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoadSaveDataTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LoadDataUtil load = LoadDataUtil.newInstance();

    @Before
    public void openDatabase() {
        FlowManager.init(context, new AppDatabaseDefinition());
    }

    /**
     * Builds an unsaved user with the given id and MAC, and tempUnit 1, the value getUserInfo is
     * expected to return.
     */
    private static UserModel user(long id, String mac) {
        UserModel user = new UserModel();
        user.id = id;
        user.deviceCode = mac;
        user.tempUnit = 1;
        return user;
    }

    @Test
    public void notificationListIsReplacedAndReadByApp() {
        SaveDataUtil.newInstance().saveNotificationList(Arrays.asList(
                new NotificationData("message", 1, "SMS", true), new NotificationData("wechat", 1, "WeChat", true)));
        assertTrue(load.getNotificationAble("message"));

        // Saving a list replaces the stored one. wechat is no longer listed, so it reads false
        // just like a disabled app.
        SaveDataUtil.newInstance().saveNotificationList(
                Collections.singletonList(new NotificationData("message", 1, "SMS", false)));
        assertFalse(load.getNotificationAble("message"));
        assertFalse(load.getNotificationAble("wechat"));
    }

    @Test
    public void savedUserIsReadBackWithTheMacOfItsWatch() {
        assertTrue(user(7, "AA:BB:CC:DD:EE:FF").save());
        assertEquals(1, load.getUserInfo(7L).tempUnit);
        assertEquals("AA:BB:CC:DD:EE:FF", load.getMacAddress(7L));
        // An id with no saved user gives a null MAC rather than throwing.
        assertNull(load.getMacAddress(8L));
    }

    @Test
    public void watchSyncReadsWeatherOfTheCityAutoMeasureAndCameraSwitch() {
        Weather weather = new Weather();
        weather.city = "Shenzhen";
        weather.elevation = 12.5f;
        weather.save();
        AutoMeasureData auto = new AutoMeasureData();
        auto.interval = 30;
        auto.save();
        SportWatchAppFunctionConfigDTO config = new SportWatchAppFunctionConfigDTO();
        config.userId = 7;
        config.cameraSwitch = true;
        config.save();

        // Weather is found by city name, the auto-measure row needs no key, and the sport config
        // is matched on userId 7.
        assertEquals(12.5f, load.getWeather("Shenzhen").elevation, 0f);
        assertEquals(30, load.getAutoMeasureData().interval);
        assertTrue(load.getSportConfig(7L).cameraSwitch);
    }

    @Test
    public void upgradeFromVersion24AddsTheColumnsTheTablesNowHave() {
        // The old tables are written into ble_watch.db, the file the database definition must open
        // for the upgrade to reach them.
        SQLiteDatabase old = context.openOrCreateDatabase("ble_watch.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE `StepData`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` INTEGER, `steps` INTEGER,"
                + " `distance` INTEGER, `calorie` INTEGER, `dataForHour` TEXT, `deviceCode` TEXT)");
        old.execSQL("CREATE TABLE `SleepData`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` INTEGER,"
                + " `deepTime` INTEGER, `lightTime` INTEGER, `dataForHour` TEXT, `deviceCode` TEXT)");
        old.execSQL("CREATE TABLE `BloodPressureData`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` INTEGER,"
                + " `sbpDate` INTEGER, `dbpDate` INTEGER, `deviceCode` TEXT)");
        // This is the version 24 column set: UserModel has no tempUnit column yet, which the final
        // asserts depend on.
        old.execSQL("CREATE TABLE `UserModel`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `birthday` TEXT, `height` INTEGER,"
                + " `weight` INTEGER, `phoneNumber` TEXT, `email` TEXT, `deviceCode` TEXT, `areaCode` TEXT, `userName` TEXT,"
                + " `lastName` TEXT, `firstName` TEXT, `avatar` TEXT, `sex` INTEGER, `nation` TEXT, `unit` INTEGER,"
                + " `heightBritish` INTEGER, `weightBritish` INTEGER, `bindId` TEXT, `stepsPlan` INTEGER, `sleepPlan` INTEGER)");
        // One user row with only an id and a MAC lets the test check that existing data survives
        // the upgrade.
        old.execSQL("INSERT INTO `UserModel`(`id`, `deviceCode`) VALUES (3, 'AA:BB:CC:DD:EE:03')");
        // Marking the file as version 24 makes the next init treat it as older than the current
        // schema and migrate it.
        old.setVersion(24);
        old.close();
        FlowManager.init(context, new AppDatabaseDefinition());

        // The old row survives the migration with its MAC.
        assertEquals("AA:BB:CC:DD:EE:03", load.getMacAddress(3L));
        // Saving over id 3 with tempUnit 1 succeeds and reads back 1 only if the migration added
        // that column.
        assertTrue(user(3, "AA:BB:CC:DD:EE:04").save());
        assertEquals(1, load.getUserInfo(3L).tempUnit);
    }
}
