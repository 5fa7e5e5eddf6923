/*
 * ALTER TABLE migration for the SleepData table that adds userId and updateTime as INTEGER
 * columns, which are derived from Long.
 */
package com.norsavo.blewatch.base.db.various;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.norsavo.blewatch.base.db.dbModel.SleepData;

public class MigrationSleep extends AlterTableMigration<SleepData> {

    public MigrationSleep(Class<SleepData> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        // Existing sleep rows get NULL in both new columns.
        addColumn(SQLiteType.get(Long.class.getName()), "userId");
        addColumn(SQLiteType.get(Long.class.getName()), "updateTime");
    }
}
