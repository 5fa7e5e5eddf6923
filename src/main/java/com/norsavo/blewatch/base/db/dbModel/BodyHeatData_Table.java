/*
 * Maps BodyHeatData objects to the five-column `BodyHeatData` table for DBFlow. The column
 * Properties, the SQL text and the bind methods all share one column order: id, time, tempData,
 * deviceCode, userId. A new row is inserted without `id`, and updateAutoIncrement stores the key
 * SQLite generates. That stored key is what update, delete and exists rely on. Reads go through
 * newInstance followed by loadFromCursor.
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
public final class BodyHeatData_Table extends ModelAdapter<BodyHeatData> {
  public static final Property<Long> id = new Property<Long>(BodyHeatData.class, "id");

  public static final Property<Long> time = new Property<Long>(BodyHeatData.class, "time");

  public static final Property<Integer> tempData = new Property<Integer>(BodyHeatData.class, "tempData");

  public static final Property<String> deviceCode = new Property<String>(BodyHeatData.class, "deviceCode");

  public static final Property<Long> userId = new Property<Long>(BodyHeatData.class, "userId");

  /**
   * Same order as the CREATE and compiled INSERT columns. getAllColumnProperties hands out this
   * one array rather than a copy.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,time,tempData,deviceCode,userId};

  public BodyHeatData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<BodyHeatData> getModelClass() {
    return BodyHeatData.class;
  }

  @Override
  public final String getTableName() {
    return "`BodyHeatData`";
  }

  @Override
  public final Number getAutoIncrementingId(BodyHeatData model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final String getCreationQuery() {
    // `id` is the only key and is AUTOINCREMENT. The other four columns carry no constraints, so
    // duplicate readings are stored as separate rows.
    return "CREATE TABLE IF NOT EXISTS `BodyHeatData`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` INTEGER, `tempData` INTEGER, `deviceCode` TEXT, `userId` INTEGER)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Four placeholders, filled by bindToInsertStatement with start 0: time 1, tempData 2,
    // deviceCode 3, userId 4.
    return "INSERT INTO `BodyHeatData`(`time`,`tempData`,`deviceCode`,`userId`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Five placeholders. bindToStatement binds id at 1 and passes start 1, so time becomes 2 and
    // userId 5.
    return "INSERT INTO `BodyHeatData`(`id`,`time`,`tempData`,`deviceCode`,`userId`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The SET list includes `id`, and the WHERE adds a sixth placeholder. Both receive model.id,
    // so an update never moves the row to another key.
    return "UPDATE `BodyHeatData` SET `id`=?,`time`=?,`tempData`=?,`deviceCode`=?,`userId`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `BodyHeatData` WHERE `id`=?";
  }

  /**
   * Copies the database-assigned key into the model after an insert. Skipping it would leave the
   * old id in place, and later deletes would miss the row.
   */
  @Override
  public final void updateAutoIncrement(BodyHeatData model, Number id) {
    model.id = id.longValue();
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(BodyHeatData model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  /**
   * Index = position + start, so the same code serves both the id-less insert (start 0) and the
   * full insert (start 1). tempData is an int widened for bindLong, and deviceCode may be bound as
   * NULL.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, BodyHeatData model,
      int start) {
    statement.bindLong(1 + start, model.time);
    statement.bindLong(2 + start, model.tempData);
    statement.bindStringOrNull(3 + start, model.deviceCode);
    statement.bindLong(4 + start, model.userId);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, BodyHeatData model) {
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.time);
    statement.bindLong(3, model.tempData);
    statement.bindStringOrNull(4, model.deviceCode);
    statement.bindLong(5, model.userId);
    statement.bindLong(6, model.id);
  }

  /**
   * Leaves out `id` so that a ContentValues insert lets SQLite generate the key.
   * bindToContentValues adds it when the full row is needed.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, BodyHeatData model) {
    values.put("`time`", model.time);
    values.put("`tempData`", model.tempData);
    values.put("`deviceCode`", model.deviceCode);
    values.put("`userId`", model.userId);
  }

  @Override
  public final void bindToContentValues(ContentValues values, BodyHeatData model) {
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, BodyHeatData model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, BodyHeatData model) {
    statement.bindLong(1, model.id);
  }

  /**
   * Never queries for an id of zero or below, which treats unsaved models as new. A positive id
   * still returns false if that row has been deleted.
   */
  @Override
  public final boolean exists(BodyHeatData model, DatabaseWrapper wrapper) {
    return model.id > 0 && SQLite.selectCountOf()
    .from(BodyHeatData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Columns are looked up by name. A missing or null column leaves the field at the type default
   * that the OrDefault getter supplies.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, BodyHeatData model) {
    model.id = cursor.getLongOrDefault("id");
    model.time = cursor.getLongOrDefault("time");
    model.tempData = cursor.getIntOrDefault("tempData");
    model.deviceCode = cursor.getStringOrDefault("deviceCode");
    model.userId = cursor.getLongOrDefault("userId");
  }

  @Override
  public final BodyHeatData newInstance() {
    return new BodyHeatData();
  }

  /**
   * Accepts the column name with or without back-quotes, since quoteIfNeeded normalises it before
   * the switch. An unknown name throws IllegalArgumentException rather than returning null.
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
      case "`tempData`": {
        return tempData;
      }
      case "`deviceCode`": {
        return deviceCode;
      }
      case "`userId`": {
        return userId;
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
   * The auto-increment saver lets inserted models get their generated `id` back through
   * updateAutoIncrement.
   */
  @Override
  public final ModelSaver<BodyHeatData> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }
}
