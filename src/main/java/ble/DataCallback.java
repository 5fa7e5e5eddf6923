package ble;

import com.norsavo.blewatch.base.Model.BleStepModel;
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

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import watch.WatchEvent;

/**
 * Overloads share names. process(5) binds to process(int), not process(int...), and process(1, 2)
 * binds to process(int, int). Only three or more ints reach the varargs form. The same holds for
 * save. The list overloads differ by element type, so a bare null list argument does not compile.
 */
public interface DataCallback {
    void process();
    void process(boolean status);
    void process(UserModel model);
    void process(int status);
    void process(String data);
    void process(String data, ArrayList<Integer> index);
    void process(SportData sportData);
    void process(WatchEvent type, int status,int index);
    void process(int status,int progress);
    void process(int... values);
    void process(ArrayList<BloodOxygenData> list);
    void process(CopyOnWriteArrayList<BloodPressureData> list);

    void sync(int status);
    void sync(ArrayList<SportData> list);

    void save(int status);
    void save(String data);
    void save(WatchEvent type, int status, int index);
    void save(int status,int progress);
    void save(int... values);
    void save(ArrayList<BodyHeatData> list);
    void save(CopyOnWriteArrayList<EcgData> list);

    void upload(ArrayList<StepData> list);
    void write(ArrayList<ScheduleData> list);
    void update(int status);
    void update(int status, int progress);
    void update(ArrayList<SleepData> list);
    void record(ArrayList<BleStepModel> list);
    void store(ArrayList<HeartData> list);
}
