/*
 * ALTER TABLE migration for the BloodPressureData table that adds userId, heartRate and level.
 * Each SQLite column type comes from mapping a Java class name, with Long and Integer both
 * becoming INTEGER.
 */
package com.norsavo.blewatch.base.db.various;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.norsavo.blewatch.base.db.dbModel.BloodPressureData;

public class MigrationBp extends AlterTableMigration<BloodPressureData> {
    public MigrationBp(Class<BloodPressureData> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // Added in onPreMigrate, so rows that already exist hold NULL in these new columns.
        addColumn(SQLiteType.get(Long.class.getName()), "userId");
        addColumn(SQLiteType.get(Integer.class.getName()), "heartRate");
        addColumn(SQLiteType.get(Integer.class.getName()), "level");
    }
}
