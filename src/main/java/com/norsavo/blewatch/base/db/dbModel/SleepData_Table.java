/*
 * Maps SleepData objects to rows of the `SleepData` SQLite table: an autoincrement id plus time,
 * deepTime, lightTime, dataForHour, deviceCode, userId and updateTime. DBFlow calls these methods
 * as a ModelAdapter. The bind methods write fields into statement placeholders or ContentValues
 * for insert, update and delete, and loadFromCursor reads a row back into a model. Each bind
 * method's placeholder positions must match the column order of the SQL string it pairs with, so a
 * column change touches the Property list, the SQL strings, the bind methods and loadFromCursor
 * together. A new row gets its id from SQLite, and the id is then copied into the model.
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

public final class SleepData_Table extends ModelAdapter<SleepData> {
  public static final Property<Long> id = new Property<Long>(SleepData.class, "id");

  public static final Property<Long> time = new Property<Long>(SleepData.class, "time");

  public static final Property<Integer> deepTime = new Property<Integer>(SleepData.class, "deepTime");

  public static final Property<Integer> lightTime = new Property<Integer>(SleepData.class, "lightTime");

  public static final Property<String> dataForHour = new Property<String>(SleepData.class, "dataForHour");

  public static final Property<String> deviceCode = new Property<String>(SleepData.class, "deviceCode");

  public static final Property<Long> userId = new Property<Long>(SleepData.class, "userId");

  public static final Property<Long> updateTime = new Property<Long>(SleepData.class, "updateTime");

  /**
   * Order matches the creation query. dataForHour and deviceCode are the only text columns; the
   * others are integers.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,time,deepTime,lightTime,dataForHour,deviceCode,userId,updateTime};

  public SleepData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Number getAutoIncrementingId(SleepData model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final Property getProperty(String columnName) {
    // Names are quoted before matching, so "userId" and "`userId`" both resolve. A column from
    // another table falls to the default and throws.
    String key = QueryBuilder.quoteIfNeeded(columnName);
    switch (key) {
      case "`id`":{
        return id;
      }
      case "`time`":{
        return time;
      }
      case "`deepTime`":{
        return deepTime;
      }
      case "`lightTime`":{
        return lightTime;
      }
      case "`dataForHour`":{
        return dataForHour;
      }
      case "`deviceCode`":{
        return deviceCode;
      }
      case "`userId`":{
        return userId;
      }
      case "`updateTime`":{
        return updateTime;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(SleepData model, Number id) {
    // Called after an insert without `id`, with the key SQLite chose, so later updates and deletes
    // target that row.
    model.id = id.longValue();
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, SleepData model, int start) {
    // With start 0, time binds to placeholder 1 and updateTime to 7, filling the seven ? of the
    // insert query. bindToStatement calls this with start 1, moving them to 2 through 8 after id.
    statement.bindLong(1 + start, model.time);
    statement.bindLong(2 + start, model.deepTime);
    statement.bindLong(3 + start, model.lightTime);
    // Text fields go through bindStringOrNull, which stores SQL NULL when the field is null.
    statement.bindStringOrNull(4 + start, model.dataForHour);
    statement.bindStringOrNull(5 + start, model.deviceCode);
    statement.bindLong(6 + start, model.userId);
    statement.bindLong(7 + start, model.updateTime);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, SleepData model) {
    // Adds the key first and then reuses the insert values, so the two ContentValues sets differ
    // only by `id`.
    contentValues.put("`id`", model.id);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, SleepData model) {
    values.put("`time`", model.time);
    values.put("`deepTime`", model.deepTime);
    values.put("`lightTime`", model.lightTime);
    values.put("`dataForHour`", model.dataForHour);
    values.put("`deviceCode`", model.deviceCode);
    values.put("`userId`", model.userId);
    values.put("`updateTime`", model.updateTime);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, SleepData model) {
    // Matches the eight-placeholder compiled query, where id holds position 1.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, SleepData model) {
    // Nine placeholders: the SET list takes positions 1 through 8, and the WHERE clause takes id
    // again at 9. Leaving out position 9 would make the update match no intended row.
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.time);
    statement.bindLong(3, model.deepTime);
    statement.bindLong(4, model.lightTime);
    statement.bindStringOrNull(5, model.dataForHour);
    statement.bindStringOrNull(6, model.deviceCode);
    statement.bindLong(7, model.userId);
    statement.bindLong(8, model.updateTime);
    statement.bindLong(9, model.id);
  }

  @Override
  public final boolean exists(SleepData model, DatabaseWrapper wrapper) {
    // A model with id 0 or below is treated as unsaved without running the count query.
    return model.id > 0 && SQLite.selectCountOf()
    .from(SleepData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(SleepData model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The id is the only key column, so this single condition picks out one row.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final Class<SleepData> getModelClass() {
    return SleepData.class;
  }

  @Override
  public final String getTableName() {
    return "`SleepData`";
  }

  @Override
  public final SleepData newInstance() {
    return new SleepData();
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `SleepData`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` INTEGER, `deepTime` INTEGER, `lightTime` INTEGER, `dataForHour` TEXT, `deviceCode` TEXT, `userId` INTEGER, `updateTime` INTEGER)";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `SleepData`(`time`,`deepTime`,`lightTime`,`dataForHour`,`deviceCode`,`userId`,`updateTime`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `SleepData`(`id`,`time`,`deepTime`,`lightTime`,`dataForHour`,`deviceCode`,`userId`,`updateTime`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, SleepData model) {
    // Columns are read by name, so the order of these reads does not matter. A missing or NULL
    // column yields the cursor's default value instead of failing.
    model.id = cursor.getLongOrDefault("id");
    model.time = cursor.getLongOrDefault("time");
    model.deepTime = cursor.getIntOrDefault("deepTime");
    model.lightTime = cursor.getIntOrDefault("lightTime");
    model.dataForHour = cursor.getStringOrDefault("dataForHour");
    model.deviceCode = cursor.getStringOrDefault("deviceCode");
    model.userId = cursor.getLongOrDefault("userId");
    model.updateTime = cursor.getLongOrDefault("updateTime");
  }

  @Override
  public final ModelSaver<SleepData> createSingleModelSaver() {
        // Inserts without the id column and stores the returned key through updateAutoIncrement.
        return new AutoIncrementModelSaver<SleepData>();
    
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, SleepData model) {
    // Fills the single placeholder of the delete query.
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `SleepData` WHERE `id`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `SleepData` SET `id`=?,`time`=?,`deepTime`=?,`lightTime`=?,`dataForHour`=?,`deviceCode`=?,`userId`=?,`updateTime`=? WHERE `id`=?";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }
}
