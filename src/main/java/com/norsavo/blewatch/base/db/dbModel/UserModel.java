/*
 * A plain stored record with public fields and no logic of its own; ICommand's setSportTarget,
 * syncSetUnit, syncSetUserInfo and syncFemaleHealthy each take one, and AppDatabaseDefinition
 * registers MigrationUser so older installs gain its columns.
 */
package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * The user's profile, units, goals and bound watch (deviceCode, its MAC address); id is the user
 * id. Stored through UserModel_Table.
 */
public class UserModel extends BaseModel {
    public long id;
    public String birthday;
    public int height;
    public int weight;
    public String phoneNumber;
    public String email;
    public String deviceCode;
    public String product;
    public String areaCode;
    public String userName;
    public String lastName;
    public String firstName;
    public String avatar;
    public int sex;
    public String nation;
    public int unit;
    public int heightBritish;
    public int weightBritish;
    public String bindId;
    public int stepsPlan;
    public int sleepPlan;
    public int btCameraSwitch;
    public int caloriePlan;
    public int tempUnit;
    /**
     * The period fields are Strings, not numbers, so anything that counts days from them has to
     * parse them first.
     */
    public String lastPeriodStartTime;
    public String periodDuration;
    public String periodStartInterval;
    public int supportGoogleMap;
    public int highBloodPressure;
    public float wrist;
    public float wristBritish;
}
