package ble;

import com.norsavo.blewatch.base.Model.BleStepModel;
import com.norsavo.blewatch.base.Util.Dt;
import com.norsavo.blewatch.base.db.dbModel.BloodOxygenData;
import com.norsavo.blewatch.base.db.dbModel.BloodPressureData;
import com.norsavo.blewatch.base.db.dbModel.BodyHeatData;
import com.norsavo.blewatch.base.db.dbModel.EcgData;
import com.norsavo.blewatch.base.db.dbModel.HeartData;
import com.norsavo.blewatch.base.db.dbModel.ScheduleData;
import com.norsavo.blewatch.base.db.dbModel.SleepData;
import com.norsavo.blewatch.base.db.dbModel.SportData;
import com.norsavo.blewatch.base.db.dbModel.StepData;
import com.norsavo.blewatch.base.db.dbModel.UserModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import dial.DialDataType;
import health.OrderFrom;
import ota.ScheduleStatus;
import transfer.DataTransfer;

/**
 * Decodes what the watch sends and hands it to the connection that received it. Raw
 * notifications go to that connection's frame reassembly; each whole frame comes back here by its
 * packet type. Payload layouts (numbers little-endian, times in epoch seconds):
 * <pre>
 * 0x32 data index    one data type a byte, each then requested in turn
 * 0x57 version       ASCII firmware version
 * 0x5C BT mark       mark
 * 0x38 find phone    1 find, else stop
 * 0x3B camera        1 open, 0 close, else shoot
 * 0x3C music         state (0 pause .. 4 volume), volume
 * 0x3D battery       status (0 not charging, 1 charging), level
 * 0x3E sync progress progress, state
 * 0x80 sport status  type, status [, report mode]
 * 0x31 user info     sex, age, height, weight (1 each), step goal (4), sleep goal (2), calorie goal (2)
 * 0x52..0x54 schedule add, delete or edit answered: status (0 done)
 * 0x60 steps         records of time, steps, distance, calorie (4 bytes each)
 * 0x61 sleep         records of time (4), deep minutes (2), light minutes (2)
 * 0x62 heart rate    records of time (4), beats per minute (1)
 * 0x63 blood press.  records of time (4), systolic, diastolic, heart rate (1 each)
 * 0x64 SpO2          records of time (4), saturation in percent (1)
 * 0x65 body heat     records of time (4), temperature x10 (2)
 * 0x66 ECG           records of time (4), sample count n (2), n samples (1 each)
 * 0x67 sports        records of type (1), start time, seconds, steps, distance, calorie (4 each)
 * 0x68 step details  records of an hour: its start time, steps, distance, calorie (4 bytes each)
 * 0x55 schedules     records of index, type, time (4), text length, text
 * 0x5D dial backgr.  state (0 send the next packet, 1 done, 2 error)
 * 0x5E dial file     state (0 send the next packets, 1 done, 2 error, 4 resend), page (2)
 * </pre>
 * A record cut short at the end of a frame is dropped, and a type not listed here is ignored.
 * Notices of 8 bytes with type 0x55 or 0x56 say that the watch's schedules changed (0x56) or not.
 */
public class DataParser {
    public static final int STEPS = 0x60;
    public static final int SLEEP = 0x61;
    public static final int BLOOD_PRESSURE = 0x63;
    public static final int BODY_HEAT = 0x65;
    public static final int HEART_RATE = 0x62;
    public static final int BLOOD_OXYGEN = 0x64;
    public static final int ECG = 0x66;
    public static final int SPORTS = 0x67;
    public static final int STEP_DETAILS = 0x68;
    public static final int FIND_PHONE = 0x38;
    public static final int CAMERA = 0x3B;
    public static final int MUSIC = 0x3C;
    public static final int BATTERY = 0x3D;
    public static final int SYNC_PROGRESS = 0x3E;
    public static final int SPORT_STATUS = 0x80;

    private BaseBleManager owner;

    private static class Holder {
        static final DataParser INSTANCE = new DataParser();
    }

    public static DataParser getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The connection whose frames are decoded and that receives the results.
     */
    public void setOwner(BaseBleManager owner) {
        this.owner = owner;
    }

    /**
     * A raw notification: it joins the owner's frame reassembly.
     */
    public void parse(byte[] raw) {
        if (owner != null) owner.readDeviceDatas(raw);
    }

    public void parseNotify(byte[] notice) {
        if (owner != null) owner.setRefresh((notice[1] & 0xFF) == 0x56);
    }

    public void parse(int type, byte[] data, int time, boolean last) {
        Dt.d("DataParser parse type=" + type + ", length=" + data.length + ", last=" + last);
        DataCallback cb = owner;
        if (cb == null) return;
        if (type == DialDataType.UPDATE_DATA.getType()) {
            ArrayList<Integer> index = new ArrayList<>();
            for (byte b : data) index.add(b & 0xFF);
            cb.onSyncIndexData("index", index);
        } else if (type == DialDataType.FIRMWARE_VERSION.getType()) {
            cb.setVersion(new String(data, StandardCharsets.US_ASCII).trim());
        } else if (type == DialDataType.GET_BT_MARK.getType()) {
            owner.switchBtMark(u8(data, 0));
        } else if (type == FIND_PHONE) {
            cb.findPhone(u8(data, 0));
        } else if (type == CAMERA) {
            cb.onCamera(u8(data, 0));
        } else if (type == MUSIC) {
            cb.onMusicControl(u8(data, 0), u8(data, 1));
        } else if (type == BATTERY) {
            cb.updateBattery(u8(data, 0), u8(data, 1));
        } else if (type == SYNC_PROGRESS) {
            cb.onSyncState(u8(data, 0), u8(data, 1));
        } else if (type == SPORT_STATUS) {
            if (data.length >= 3) {
                cb.updateSportUI(u8(data, 0), u8(data, 1), u8(data, 2));
            } else {
                cb.onSyncSport(OrderFrom.ORDER_FROM_WATCH, u8(data, 0), u8(data, 1));
            }
        } else if (type == STEPS) {
            ArrayList<StepData> list = new ArrayList<>();
            for (int i = 0; i + 16 <= data.length; i += 16) {
                StepData d = new StepData();
                d.time = le(data, i, 4);
                d.steps = (int) le(data, i + 4, 4);
                d.distance = (int) le(data, i + 8, 4);
                d.calorie = (int) le(data, i + 12, 4);
                list.add(d);
            }
            cb.onSteps(list);
        } else if (type == SLEEP) {
            ArrayList<SleepData> list = new ArrayList<>();
            for (int i = 0; i + 8 <= data.length; i += 8) {
                SleepData d = new SleepData();
                d.time = le(data, i, 4);
                d.deepTime = (int) le(data, i + 4, 2);
                d.lightTime = (int) le(data, i + 6, 2);
                list.add(d);
            }
            cb.onSleepData(list);
        } else if (type == BLOOD_PRESSURE) {
            CopyOnWriteArrayList<BloodPressureData> list = new CopyOnWriteArrayList<>();
            for (int i = 0; i + 7 <= data.length; i += 7) {
                BloodPressureData d = new BloodPressureData();
                d.time = le(data, i, 4);
                d.sbpDate = u8(data, i + 4);
                d.dbpDate = u8(data, i + 5);
                d.heartRate = u8(data, i + 6);
                list.add(d);
            }
            cb.onBloodPressure(list);
        } else if (type == BODY_HEAT) {
            ArrayList<BodyHeatData> list = new ArrayList<>();
            for (int i = 0; i + 6 <= data.length; i += 6) {
                BodyHeatData d = new BodyHeatData();
                d.time = le(data, i, 4);
                d.tempData = (int) le(data, i + 4, 2);
                list.add(d);
            }
            cb.onBodyHeat(list);
        } else if (type == HEART_RATE) {
            ArrayList<HeartData> list = new ArrayList<>();
            for (int i = 0; i + 5 <= data.length; i += 5) {
                HeartData d = new HeartData();
                d.time = le(data, i, 4);
                d.heartRate = u8(data, i + 4);
                list.add(d);
            }
            cb.onHeartRate(list);
        } else if (type == BLOOD_OXYGEN) {
            ArrayList<BloodOxygenData> list = new ArrayList<>();
            for (int i = 0; i + 5 <= data.length; i += 5) {
                BloodOxygenData d = new BloodOxygenData();
                d.time = le(data, i, 4);
                d.bloodOxygen = u8(data, i + 4);
                list.add(d);
            }
            cb.onBloodOxygen(list);
        } else if (type == ECG) {
            CopyOnWriteArrayList<EcgData> list = new CopyOnWriteArrayList<>();
            for (int i = 0; i + 6 <= data.length && i + 6 + le(data, i + 4, 2) <= data.length; i += 6 + (int) le(data, i + 4, 2)) {
                EcgData d = new EcgData();
                d.time = le(data, i, 4);
                StringBuilder samples = new StringBuilder();
                for (int k = 0; k < le(data, i + 4, 2); k++) {
                    samples.append(k == 0 ? "" : ",").append(u8(data, i + 6 + k));
                }
                d.heart = samples.toString();
                list.add(d);
            }
            cb.onEcg(list);
        } else if (type == SPORTS) {
            ArrayList<SportData> list = new ArrayList<>();
            for (int i = 0; i + 21 <= data.length; i += 21) {
                SportData d = new SportData();
                d.sportType = u8(data, i);
                d.time = le(data, i + 1, 4);
                d.sportTime = (int) le(data, i + 5, 4);
                d.steps = (int) le(data, i + 9, 4);
                d.distance = (int) le(data, i + 13, 4);
                d.calorie = (int) le(data, i + 17, 4);
                list.add(d);
            }
            cb.onSport(list);
        } else if (type == STEP_DETAILS) {
            ArrayList<BleStepModel> list = new ArrayList<>();
            for (int i = 0; i + 16 <= data.length; i += 16) {
                long hour = le(data, i, 4);
                HashMap<Integer, Integer> hours = new HashMap<>();
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(hour * 1000);
                hours.put(c.get(Calendar.HOUR_OF_DAY), (int) le(data, i + 4, 4));
                list.add(new BleStepModel((int) le(data, i + 4, 4), (int) le(data, i + 8, 4), (int) le(data, i + 12, 4), hour, hours));
            }
            cb.onStepDetails(list);
        } else if (type == DialDataType.USER_INFO.getType()) {
            if (data.length < 12) return;
            UserModel user = new UserModel();
            user.sex = u8(data, 0);
            user.birthday = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - u8(data, 1));
            user.height = u8(data, 2);
            user.weight = u8(data, 3);
            user.stepsPlan = (int) le(data, 4, 4);
            user.sleepPlan = (int) le(data, 8, 2);
            user.caloriePlan = (int) le(data, 10, 2);
            cb.updateUserInfo(user);
        } else if (type == DialDataType.ADD_SCHEDULE.getType() || type == DialDataType.DEL_SCHEDULE.getType()
                || type == DialDataType.EDIT_SCHEDULE.getType()) {
            DataTransfer.Companion.getScheduleLiveData().postValue(new ScheduleStatus(type, u8(data, 0)));
        } else if (type == DialDataType.GET_SCHEDULE.getType()) {
            ArrayList<ScheduleData> list = new ArrayList<>();
            int i = 0;
            while (i + 7 <= data.length) {
                ScheduleData d = new ScheduleData();
                d.index = u8(data, i);
                d.type = u8(data, i + 1);
                d.time = le(data, i + 2, 4) * 1000;
                int n = u8(data, i + 6);
                int end = Math.min(data.length, i + 7 + n);
                d.msg = new String(data, i + 7, end - i - 7, StandardCharsets.UTF_8);
                list.add(d);
                i = end;
            }
            cb.onSchedule(list);
        } else if (type == CommandBytes.DIAL_INFO) {
            cb.sendBackgroundMTK(u8(data, 0));
        } else if (type == CommandBytes.DIAL_FILE) {
            cb.sendDialMtk(u8(data, 0), (int) le(data, 1, 2));
        }
    }

    private static int u8(byte[] data, int i) {
        return i < data.length ? data[i] & 0xFF : 0;
    }

    private static long le(byte[] data, int from, int bytes) {
        long v = 0;
        for (int i = bytes - 1; i >= 0; i--) v = (v << 8) | u8(data, from + i);
        return v;
    }
}
