/*
 * Runs DataClient against a connected T2Host and a T2Watch whose received list holds each command
 * the watch got as readable text. Settings, schedules, watch buttons, data syncs, sport status and
 * SMS forwarding are each checked from both ends. Calls made on the client must appear in
 * received, and events raised by T2Watch must reach the client's observers or its stored tables.
 * Every test starts from a connected host and an empty received list, and the host is stopped
 * afterwards.
 */
package com.norsavo.blewatch.base.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Observer;

import com.haibin.calendarview.Calendar;
import com.norsavo.blewatch.base.Service.BleService;
import com.norsavo.blewatch.base.db.LoadDataUtil;
import com.norsavo.blewatch.base.db.dbModel.AutoMeasureData;
import com.norsavo.blewatch.base.db.dbModel.HeartData;
import com.norsavo.blewatch.base.db.dbModel.ScheduleData;
import com.norsavo.blewatch.base.db.dbModel.SportData;
import com.norsavo.blewatch.base.db.dbModel.SportWatchAppFunctionConfigDTO;
import com.norsavo.blewatch.base.db.dbModel.StepData;
import com.norsavo.blewatch.base.db.dbModel.UserModel;
import com.norsavo.blewatch.base.db.dbModel.Weather;
import com.norsavo.blewatch.base.vm.SportSyncVm;
import com.vallanor.t2.T2Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import Weldalor.SyncType;
import common.PreferenceUtil;
import health.OrderFrom;
import ota.DeviceState;
import ota.ScheduleStatus;
import standin.Phone;
import standin.T2Watch;
import transfer.DataCallback;
import transfer.DataType;

@RunWith(RobolectricTestRunner.class)
public class DataClientTest {
    private final DataClient client = DataClient.getInstance();

    @Before
    public void connect() {
        T2Host.start(true);
        T2Host.connect();
        T2Host.run(500);
        // Commands sent while connecting are dropped here, so each test's assertions see only its
        // own traffic.
        T2Watch.received.clear();
    }

    @After
    public void unbind() {
        T2Host.stop();
    }

    @Test
    public void settingsReachTheWatchWithTheValuesGiven() {
        UserModel user = new UserModel();
        user.deviceCode = T2Host.MAC;
        user.sex = 1;
        // The birth year is taken from the current year, so the age sent to the watch is 30 in any
        // year.
        user.birthday = (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 30) + "-05-01";
        user.height = 175;
        user.weight = 70;
        user.stepsPlan = 8000;
        user.sleepPlan = 480;
        user.caloriePlan = 500;
        user.unit = 1;
        user.tempUnit = 1;
        user.lastPeriodStartTime = "2026-12-01";
        user.periodDuration = "5";
        user.periodStartInterval = "28";
        AutoMeasureData auto = new AutoMeasureData();
        auto.heartEnabled = true;
        auto.interval = 30;
        Weather weather = new Weather();
        weather.weatherList = "sunny 25/18";
        weather.elevation = 12;
        Calendar today = new Calendar();
        today.setYear(2026);
        today.setMonth(12);
        today.setDay(18);
        // The sync setters return the client, so they chain, and their commands arrive in call
        // order; the weather call gives two lines, the weather text and the altitude.
        client.syncSetUserInfo(user).syncSetUnit(user).syncSetAuto(auto).syncSetWeather(weather);
        client.setSportTarget(user);
        Map<String, Calendar> calendar = client.syncFemaleHealthy(user, today);
        // Seven lines are expected: the six listed below and the female-health command, whose
        // payload is checked only by its start.
        T2Host.until(() -> T2Watch.received.size() >= 7, 5000);
        // The returned map is keyed by the given day's year, month and day digits run together.
        assertNotNull(calendar.get("20261218"));
        assertEquals(List.of("user info: sex 1, age 30, 175 cm, 70 kg, goals 8000 steps, 480 min sleep, 500 kcal",
                "units: distance 1, temperature 1", "auto measure: heart 1, SpO2 0, pressure 0, temperature 0, every 30 min",
                "weather \"sunny 25/18\"", "altitude 12 m", "sport target: 8000 steps, 480 min sleep, 500 kcal"),
                T2Watch.received.subList(0, 6));
        assertTrue(T2Watch.received.get(6).startsWith("female health 1c05"));
    }

    @Test
    public void schedulesAreAddedListedEditedAndDeletedAndTheWatchAlertsTheApp() {
        List<Object> statuses = new CopyOnWriteArrayList<>(), lists = new CopyOnWriteArrayList<>(), alerts = new CopyOnWriteArrayList<>();
        // Each status is kept as type/status, so the three operations below give three entries in
        // order.
        client.observeScheduleStatus(T2Host.page, (Observer<ScheduleStatus>) s -> statuses.add(s.getType() + "/" + s.getStatus()));
        // Only the first entry's message is recorded, which is enough since one schedule is on the
        // watch.
        client.observeSchedule(data -> lists.add(((ScheduleData) data.get(0)).msg));
        client.observeWatchScheduleNotify(T2Host.page, alerts::add);
        ScheduleData dentist = new ScheduleData();
        dentist.index = 1;
        dentist.time = 1797580800000L;
        dentist.msg = "Dentist";
        client.addSchedule(dentist);
        client.getSchedule();
        T2Host.until(() -> !lists.isEmpty(), 3000);
        ScheduleData other = new ScheduleData();
        other.index = 9;
        other.msg = "none";
        // Index 9 was never added; its status differs from those of the add and the delete, as the
        // expected list shows.
        client.editSchedule(other);
        T2Host.until(() -> statuses.size() == 2, 3000);
        client.deleteSchedule(dentist);
        // The watch raises a schedule alert, which must reach the notify observer as true.
        T2Watch.scheduleAlert();
        T2Host.until(() -> statuses.size() == 3 && !alerts.isEmpty(), 3000);
        assertEquals(List.of("Dentist"), lists);
        assertEquals(List.of("82/0", "84/1", "83/0"), statuses);
        assertEquals(List.of(true), alerts);
    }

    @Test
    public void theWatchsButtonsReachTheAppAndTheAppsCallsReachTheWatch() {
        // The user id 7 saved here matches the config's userId, so the camera switch stored below
        // belongs to the current user.
        PreferenceUtil.getInstance().saveUser(T2Host.page, "token", 7);
        SportWatchAppFunctionConfigDTO config = new SportWatchAppFunctionConfigDTO();
        config.userId = 7;
        config.cameraSwitch = true;
        config.save();
        List<Object> actions = new CopyOnWriteArrayList<>();
        client.observeFindPhone(T2Host.page, actions::add);
        client.observeCameraActions(T2Host.page, actions::add);
        client.observeMusicActions(T2Host.page, actions::add);
        client.observeUserInfo(T2Host.page, user -> actions.add(user.stepsPlan));
        client.sendAndObserveFirmwareVersion(T2Host.page, actions::add);
        T2Watch.findPhone(true);
        // Each watch event gets 200 ms before the next, so they arrive one at a time.
        T2Host.run(200);
        T2Watch.camera(1);
        T2Host.run(200);
        T2Watch.music(3, 0);
        T2Host.run(200);
        T2Watch.sendUserInfo();
        client.findWatch(FindAction.FIND).sendPhoneCallToDevice("13800138000", "Anna");
        client.getWatchBtMark();
        // Five actions are expected, one per observer, and getWatchBtMark must have set
        // BluetoothSdkClient's mark flag to 1.
        T2Host.until(() -> actions.size() == 5 && BluetoothSdkClient.getInstance().getBtMarkFlag() == 1, 3000);
        // The 10000 is the steps plan from the user info the watch sent, and NEXT comes from music
        // key 3.
        assertTrue(actions.toString(), actions.containsAll(List.of("T2-1.0.3", FindAction.FIND, CameraAction.OPEN, MusicAction.NEXT, 10000)));
        assertTrue(T2Watch.received.containsAll(List.of("find the watch: ring", "incoming call 13800138000 Anna")));
    }

    @Test
    public void aSyncDeliversEachKindToItsObserverAndStoresThoseWithATable() {
        List<Object> heart = new CopyOnWriteArrayList<>(), steps = new CopyOnWriteArrayList<>(), sports = new CopyOnWriteArrayList<>();
        client.observeHeartRate(data -> heart.addAll(data));
        client.observeSteps(data -> steps.addAll(data));
        client.observeSports(data -> sports.addAll(data));
        // Held records are flat: heart as time and rate pairs, steps as groups of four starting
        // with the time, and sport as a single group of six; updateSyncData fetches them.
        T2Watch.hold("heart", new long[]{1797494400, 72, 1797498000, 88});
        T2Watch.hold("steps", new long[]{1797494400, 4200, 3100, 180, 1797498000, 800, 560, 35});
        T2Watch.hold("sports", new long[]{4, 1797494400, 1800, 3500, 2800, 210});
        client.updateSyncData();
        T2Host.until(() -> heart.size() == 2 && steps.size() == 2 && sports.size() == 1, 5000);
        // The second heart pair gives 88, and the sport group's third value gives sportTime 1800.
        assertEquals(88, ((HeartData) heart.get(1)).heartRate);
        assertEquals(1800, ((SportData) sports.get(0)).sportTime);
        // Steps are stored per day: both records fall on the day queried, the next day is empty,
        // and heart rate has no stored rows.
        List<?> stored = LoadDataUtil.newInstance().getDayData(DataType.STEPS, 1797508800000L);
        assertEquals(2, stored.size());
        assertEquals(4200, ((StepData) stored.get(0)).steps);
        assertTrue(LoadDataUtil.newInstance().getDayData(DataType.STEPS, 1797508800000L + 86400000L).isEmpty());
        assertTrue(LoadDataUtil.newInstance().getDayData(DataType.HEART_RATE, 1797508800000L).isEmpty());
    }

    @Test
    public void aSportOnTheWatchUpdatesItsStatusAndAPauseAsksForItsData() {
        // sport(4, state) sends a sport event; state 0 starts it, 2 pauses it and 4 ends it, as
        // the states awaited below show.
        T2Watch.sport(4, 0);
        T2Host.until(() -> SportSyncVm.getDevSportStatus() == DeviceState.START, 3000);
        assertEquals(SyncType.SYNC_TYPE_RUN, SportSyncVm.getDevSportType());
        assertEquals(OrderFrom.ORDER_FROM_WATCH, SportSyncVm.getDeviceOrder());
        T2Watch.sport(4, 2);
        // A pause must make the app ask the watch for the sport data before the status is checked.
        T2Host.until(() -> T2Watch.received.contains("sync the sport data"), 3000);
        assertEquals(DeviceState.PASUE, SportSyncVm.getDevSportStatus());
        T2Watch.sport(4, 4);
        T2Host.until(() -> SportSyncVm.getDevSportStatus() == DeviceState.END, 3000);
        // A status sent from the app for sport 4, state 0 reaches the watch as payload 0400.
        BleService.Companion.getBluetoothUtil().syncSportStatus(4, 0);
        T2Host.until(() -> T2Watch.received.contains("sport status from the app 0400"), 3000);
        assertTrue(T2Watch.received.contains("sport status from the app 0400"));
    }

    @Test
    public void smsGoToTheWatchFromSendUntilStop() {
        client.startNotifySms(SmsType.SEND);
        Phone.sms("10086", "code 1234");
        T2Host.until(() -> !T2Watch.received.isEmpty(), 3000);
        // The 200 ms lets the first message settle before forwarding stops.
        T2Host.run(200);
        client.startNotifySms(SmsType.STOP);
        Phone.sms("10086", "not forwarded");
        // 3.5 s passes so that an SMS still forwarded after STOP would show up in received.
        T2Host.run(3500);
        assertEquals(List.of("notification 1: \"10086\" code 1234"), new ArrayList<>(T2Watch.received));
    }
}
