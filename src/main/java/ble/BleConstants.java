/*
 * Gathers shared constants: full 128-bit Bluetooth UUID strings, and string keys with one per kind
 * of health-data list and one per last-time marker. Every user of a key or UUID reads the same
 * spelling from here.
 */
package ble;

public class BleConstants {
    /**
     * Each UUID is the Bluetooth base UUID with a 16-bit short value in its first group; for
     * example, AE00 gives 0000ae00-0000-1000-8000-00805f9b34fb.
     */
    public static final String UUID_AE00 = "0000ae00-0000-1000-8000-00805f9b34fb";
    public static final String UUID_AE01 = "0000ae01-0000-1000-8000-00805f9b34fb";
    public static final String UUID_AE02 = "0000ae02-0000-1000-8000-00805f9b34fb";
    /**
     * These four use upper-case hex digits. java.util.UUID.fromString reads either case, but a
     * plain string comparison with a lower-case UUID would not match.
     */
    public static final String UUID_18E2 = "000018E2-0000-1000-8000-00805f9b34fb";
    public static final String UUID_2AE0 = "00002AE0-0000-1000-8000-00805f9b34fb";
    public static final String UUID_2AE1 = "00002AE1-0000-1000-8000-00805f9b34fb";
    public static final String UUID_2AE2 = "00002AE2-0000-1000-8000-00805f9b34fb";
    public static final String UUID_2AE3 = "00002AE3-0000-1000-8000-00805f9b34fb";

    public static final String STEP_DATA_LIST = "stepDataList";
    public static final String SLEEP_DATA_LIST = "sleepDataList";
    public static final String HEART_DATA_LIST = "heartDataList";
    public static final String ECG_DATA_LIST = "ecgDataList";
    public static final String BLOOD_PRESSURE_DATA_LIST = "bloodPressureDataList";
    public static final String BLOOD_OXYGEN_DATA_LIST = "bloodOxygenDataList";
    public static final String TEMP_DATA_LIST = "tempDataList";
    public static final String SPORT_DATA_LIST = "sportDataList";
    public static final String UPLOAD_FAILURE = "uploadFailure";
    public static final String LAST_TIME = "lastTime";
    public static final String LAST_TIME_SLEEP = "lastTimeSleep";
    public static final String LAST_TIME_HEART = "lastTimeHeart";
    public static final String LAST_TIME_BP = "lastTimeBp";
    public static final String LAST_TIME_BO = "lastTimeBo";
    public static final String LAST_TIME_ECG = "lastTimeEcg";
    public static final String LAST_TIME_SPORT = "lastTimeSport";
    public static final String LAST_TIME_AH = "lastTimeAh";
}
