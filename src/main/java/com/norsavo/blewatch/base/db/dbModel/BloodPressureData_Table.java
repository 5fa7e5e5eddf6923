/*
 * Maps BloodPressureData objects to the `BloodPressureData` SQLite table for DBFlow. Static
 * Property constants name the seven columns for typed queries, and the SQL strings fix the
 * placeholder order that each bind method must follow. Inserts leave out `id` so SQLite assigns
 * it, and updateAutoIncrement copies that key back into the model. Updates, deletes and exists
 * then find the row by that `id`. Rows read back are built with newInstance and filled by
 * loadFromCursor.
 */
package com.norsavo.blewatch.base.db.dbModel;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * This is generated code. Please do not modify
 */
public final class BloodPressureData_Table extends ModelAdapter<BloodPressureData> {
  public static final Property<Long> id = new Property<Long>(BloodPressureData.class, "id");

  public static final Property<Long> time = new Property<Long>(BloodPressureData.class, "time");

  public static final Property<Integer> sbpDate = new Property<Integer>(BloodPressureData.class, "sbpDate");

  public static final Property<Integer> dbpDate = new Property<Integer>(BloodPressureData.class, "dbpDate");

  public static final Property<String> deviceCode = new Property<String>(BloodPressureData.class, "deviceCode");

  public static final Property<Long> userId = new Property<Long>(BloodPressureData.class, "userId");

  public static final Property<Integer> heartRate = new Property<Integer>(BloodPressureData.class, "heartRate");

  /**
   * Order matches the column order of the creation and compiled-insert queries.
   * getAllColumnProperties returns this same shared array, so writing into it changes what every
   * caller sees.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,time,sbpDate,dbpDate,deviceCode,userId,heartRate};

  public BloodPressureData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BloodPressureData> getModelClass() {
    return BloodPressureData.class;
  }

  @Override
  public final String getTableName() {
    return "`BloodPressureData`";
  }

  @Override
  public final Number getAutoIncrementingId(BloodPressureData model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT on `id` stops SQLite from reusing the key of a deleted row. IF NOT EXISTS
    // makes running this again on an existing database harmless.
    return "CREATE TABLE IF NOT EXISTS `BloodPressureData`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` INTEGER, `sbpDate` INTEGER, `dbpDate` INTEGER, `deviceCode` TEXT, `userId` INTEGER, `heartRate` INTEGER)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Six placeholders and no `id`, so SQLite chooses the key. bindToInsertStatement fills them
    // with start 0.
    return "INSERT INTO `BloodPressureData`(`time`,`sbpDate`,`dbpDate`,`deviceCode`,`userId`,`heartRate`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Seven placeholders including `id`. bindToStatement binds id at index 1 and then shifts the
    // other six fields by one.
    return "INSERT INTO `BloodPressureData`(`id`,`time`,`sbpDate`,`dbpDate`,`deviceCode`,`userId`,`heartRate`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Eight placeholders: the first seven set every column including `id`, and the eighth matches
    // the existing row in WHERE. That is why bindToUpdateStatement binds model.id twice.
    return "UPDATE `BloodPressureData` SET `id`=?,`time`=?,`sbpDate`=?,`dbpDate`=?,`deviceCode`=?,`userId`=?,`heartRate`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `BloodPressureData` WHERE `id`=?";
  }

  /**
   * Receives the key SQLite generated for an insert. Without it the model keeps its old id, and
   * later updates, deletes or exists checks would target the wrong row.
   */
  @Override
  public final void updateAutoIncrement(BloodPressureData model, Number id) {
    model.id = id.longValue();
  }

  /**
   * Matches on the primary key only. exists uses this clause, and DBFlow uses it when it needs a
   * WHERE for this model.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(BloodPressureData model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  /**
   * `start` shifts every index. With 0, the fields fill placeholders 1 to 6 of the insert query.
   * With 1, as bindToStatement passes, time lands on 2 and heartRate on 7. The int fields widen to
   * long for bindLong. Only deviceCode can be bound as SQL NULL.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, BloodPressureData model,
      int start) {
    statement.bindLong(1 + start, model.time);
    statement.bindLong(2 + start, model.sbpDate);
    statement.bindLong(3 + start, model.dbpDate);
    statement.bindStringOrNull(4 + start, model.deviceCode);
    statement.bindLong(5 + start, model.userId);
    statement.bindLong(6 + start, model.heartRate);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, BloodPressureData model) {
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.time);
    statement.bindLong(3, model.sbpDate);
    statement.bindLong(4, model.dbpDate);
    statement.bindStringOrNull(5, model.deviceCode);
    statement.bindLong(6, model.userId);
    statement.bindLong(7, model.heartRate);
    statement.bindLong(8, model.id);
  }

  /**
   * Keys are back-quoted column names. `id` is left out so that an insert through ContentValues
   * lets SQLite assign the key.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, BloodPressureData model) {
    values.put("`time`", model.time);
    values.put("`sbpDate`", model.sbpDate);
    values.put("`dbpDate`", model.dbpDate);
    values.put("`deviceCode`", model.deviceCode);
    values.put("`userId`", model.userId);
    values.put("`heartRate`", model.heartRate);
  }

  /**
   * Puts `id` first and then reuses the insert set, so the two methods stay in step when a column
   * is added.
   */
  @Override
  public final void bindToContentValues(ContentValues values, BloodPressureData model) {
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, BloodPressureData model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, BloodPressureData model) {
    statement.bindLong(1, model.id);
  }

  /**
   * An id of zero or less returns false without touching the database, so a model that was never
   * saved counts as new. Otherwise a COUNT on the primary key decides.
   */
  @Override
  public final boolean exists(BloodPressureData model, DatabaseWrapper wrapper) {
    return model.id > 0 && SQLite.selectCountOf()
    .from(BloodPressureData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Each column is read by name, so the cursor's column order doesn't matter. The OrDefault
   * getters give the type's default when a column is absent or null.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, BloodPressureData model) {
    model.id = cursor.getLongOrDefault("id");
    model.time = cursor.getLongOrDefault("time");
    model.sbpDate = cursor.getIntOrDefault("sbpDate");
    model.dbpDate = cursor.getIntOrDefault("dbpDate");
    model.deviceCode = cursor.getStringOrDefault("deviceCode");
    model.userId = cursor.getLongOrDefault("userId");
    model.heartRate = cursor.getIntOrDefault("heartRate");
  }

  @Override
  public final BloodPressureData newInstance() {
    return new BloodPressureData();
  }

  /**
   * Bare names are quoted first, so "sbpDate" and "`sbpDate`" both resolve to the same Property.
   * Any other name, including a column of another table, throws IllegalArgumentException.
   */
  @Override
  public final Property getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`time`": {
        return time;
      }
      case "`sbpDate`": {
        return sbpDate;
      }
      case "`dbpDate`": {
        return dbpDate;
      }
      case "`deviceCode`": {
        return deviceCode;
      }
      case "`userId`": {
        return userId;
      }
      case "`heartRate`": {
        return heartRate;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * The auto-increment saver writes the generated `id` back through updateAutoIncrement after an
   * insert.
   */
  @Override
  public final ModelSaver<BloodPressureData> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }
}
