package ble;

import com.norsavo.blewatch.base.Util.Dt;
import com.norsavo.blewatch.base.db.dbModel.BloodPressureData;
import com.norsavo.blewatch.base.db.dbModel.BodyHeatData;
import com.norsavo.blewatch.base.db.dbModel.ScheduleData;
import com.norsavo.blewatch.base.db.dbModel.SleepData;
import com.norsavo.blewatch.base.db.dbModel.StepData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import dial.DialDataType;
import health.OrderFrom;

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
 * 0x60 steps         records of time, steps, distance, calorie (4 bytes each)
 * 0x61 sleep         records of time (4), deep minutes (2), light minutes (2)
 * 0x63 blood press.  records of time (4), systolic, diastolic, heart rate (1 each)
 * 0x65 body heat     records of time (4), temperature x10 (2)
 * 0x55 schedules     records of index, type, time (4), text length, text
 * 0x5D dial backgr.  state (0 send the next packet, 1 done, 2 error)
 * 0x5E dial file     state (0 send the next packets, 1 done, 2 error, 4 resend), page (2)
 * </pre>
 * Notices of 8 bytes with type 0x55 or 0x56 say that the watch's schedules changed (0x56) or not.
 */
public class DataParser {
    public static final int STEPS = 0x60;
    public static final int SLEEP = 0x61;
    public static final int BLOOD_PRESSURE = 0x63;
    public static final int BODY_HEAT = 0x65;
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
    public void setBluetoothUtil(BaseBleManager owner) {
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
