/*
 * ALTER TABLE migration for the UserModel table that adds twelve settings columns. Each column's
 * SQLite type comes from its Java class: Integer becomes INTEGER, String becomes TEXT and Float
 * becomes REAL.
 */
package com.norsavo.blewatch.base.db.various;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.norsavo.blewatch.base.db.dbModel.UserModel;

public class MigrationUser extends AlterTableMigration<UserModel> {
    public MigrationUser(Class<UserModel> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // Every column is added without a default, so user rows that already exist read NULL in
        // each one.
        addColumn(SQLiteType.get(Integer.class.getName()), "caloriePlan");
        addColumn(SQLiteType.get(Integer.class.getName()), "tempUnit");
        addColumn(SQLiteType.get(String.class.getName()), "deviceName");
        addColumn(SQLiteType.get(String.class.getName()), "product");
        addColumn(SQLiteType.get(Integer.class.getName()), "btCameraSwitch");
        addColumn(SQLiteType.get(Integer.class.getName()), "supportGoogleMap");
        // The three period values are stored as TEXT even though they name a time and durations.
        addColumn(SQLiteType.get(String.class.getName()), "lastPeriodStartTime");
        addColumn(SQLiteType.get(String.class.getName()), "periodDuration");
        addColumn(SQLiteType.get(String.class.getName()), "periodStartInterval");
        addColumn(SQLiteType.get(Integer.class.getName()), "highBloodPressure");
        // wrist and wristBritish are REAL so they can hold fractional measurements.
        addColumn(SQLiteType.get(Float.class.getName()), "wrist");
        addColumn(SQLiteType.get(Float.class.getName()), "wristBritish");
    }
}
