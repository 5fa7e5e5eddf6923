package com.norsavo.blewatch.base.db.various;

import com.norsavo.blewatch.base.db.dbModel.AutoMeasureData_Table;
import com.norsavo.blewatch.base.db.dbModel.BloodPressureData;
import com.norsavo.blewatch.base.db.dbModel.BloodPressureData_Table;
import com.norsavo.blewatch.base.db.dbModel.BodyHeatData_Table;
import com.norsavo.blewatch.base.db.dbModel.EcgData_Table;
import com.norsavo.blewatch.base.db.dbModel.NotificationData_Table;
import com.norsavo.blewatch.base.db.dbModel.ScheduleData_Table;
import com.norsavo.blewatch.base.db.dbModel.SleepData;
import com.norsavo.blewatch.base.db.dbModel.SleepData_Table;
import com.norsavo.blewatch.base.db.dbModel.SportWatchAppFunctionConfigDTO_Table;
import com.norsavo.blewatch.base.db.dbModel.StepData;
import com.norsavo.blewatch.base.db.dbModel.StepData_Table;
import com.norsavo.blewatch.base.db.dbModel.UserModel;
import com.norsavo.blewatch.base.db.dbModel.UserModel_Table;
import com.norsavo.blewatch.base.db.dbModel.Weather_Table;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;

/**
 * The tables and migrations of {@link AppDatabase}. The SDK opens it once at start with
 * {@code FlowManager.init(context, new AppDatabaseDefinition())}.
 */
public final class AppDatabaseDefinition extends DatabaseDefinition {
    public AppDatabaseDefinition() {
        super(AppDatabase.class);
        addModelAdapter(new StepData_Table(this));
        addModelAdapter(new SleepData_Table(this));
        addModelAdapter(new BloodPressureData_Table(this));
        addModelAdapter(new EcgData_Table(this));
        addModelAdapter(new BodyHeatData_Table(this));
        addModelAdapter(new ScheduleData_Table(this));
        addModelAdapter(new UserModel_Table(this));
        addModelAdapter(new Weather_Table(this));
        addModelAdapter(new NotificationData_Table(this));
        addModelAdapter(new AutoMeasureData_Table(this));
        addModelAdapter(new SportWatchAppFunctionConfigDTO_Table(this));
        // They bring installs older than this version up to the columns above; a new install
        // gets those columns from the creation queries and runs none of them.
        addMigration(AppDatabase.VERSION, new MigrationStep(StepData.class));
        addMigration(AppDatabase.VERSION, new MigrationSleep(SleepData.class));
        addMigration(AppDatabase.VERSION, new MigrationBp(BloodPressureData.class));
        addMigration(AppDatabase.VERSION, new MigrationUser(UserModel.class));
    }
}
