/*
 * Lists the callbacks through which decoded watch data and events reach a connection. Health
 * records arrive as lists of database model objects. Device events such as battery, music, camera,
 * find-phone and sync progress arrive as plain int values.
 */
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

import health.OrderFrom;

/**
 * What the watch sends, decoded by DataParser and handed to the connection that received it.
 */
public interface DataCallback {
    void onIdle();
    void setRefresh(boolean status);
    void updateUserInfo(UserModel model);
    void findPhone(int status);
    void setVersion(String data);
    void onSyncIndexData(String tag, ArrayList<Integer> data);
    void onSportData(SportData sportData);
    /**
     * Sport sync callbacks carry an OrderFrom value along with the type and status ints.
     */
    void onSyncSport(OrderFrom order, int type, int status);
    void onMusicControl(int state, int vol);
    /**
     * Varargs, so an implementation must handle any count of values, including none; the same
     * holds for updateSportUI.
     */
    void updateBattery(int... values);
    void onBloodOxygen(ArrayList<BloodOxygenData> list);
    /**
     * Blood pressure and ECG arrive as CopyOnWriteArrayList, unlike the other lists. They can be
     * iterated while another thread adds to them without a ConcurrentModificationException.
     */
    void onBloodPressure(CopyOnWriteArrayList<BloodPressureData> list);

    void onCamera(int status);
    void onSport(ArrayList<SportData> list);

    void sendBackgroundMTK(int status);
    void pairBluetooth(String data);
    void onSyncSportMoving(OrderFrom order, int type, int status);
    void sendDialMtk(int command, int resource);
    void updateSportUI(int... values);
    void onBodyHeat(ArrayList<BodyHeatData> list);
    void onEcg(CopyOnWriteArrayList<EcgData> list);

    void onSteps(ArrayList<StepData> list);
    void onSchedule(ArrayList<ScheduleData> list);
    void onUnused(int status);
    void onSyncState(int progress, int state);
    void onSleepData(ArrayList<SleepData> list);
    void onStepDetails(ArrayList<BleStepModel> list);
    void onHeartRate(ArrayList<HeartData> list);
}
