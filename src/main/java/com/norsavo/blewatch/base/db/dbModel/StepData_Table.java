/*
 * Maps StepData objects to and from a SQLite table named StepData through DBFlow's ModelAdapter.
 * The static Property fields name each column for building queries. The bind methods copy model
 * fields into prepared statements or ContentValues in a fixed column order, and loadFromCursor
 * copies a result row back into a model. The id column is an autoincrement primary key: the plain
 * insert query leaves it out so SQLite assigns it, and updateAutoIncrement stores the assigned
 * value on the model. The placeholder order in each SQL string must match the bind index order
 * used for it.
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

public final class StepData_Table extends ModelAdapter<StepData> {
  public static final Property<Long> id = new Property<Long>(StepData.class,"id");

  public static final Property<Long> time = new Property<Long>(StepData.class,"time");

  public static final Property<Integer> steps = new Property<Integer>(StepData.class,"steps");

  public static final Property<Integer> distance = new Property<Integer>(StepData.class,"distance");

  public static final Property<Integer> calorie = new Property<Integer>(StepData.class,"calorie");

  public static final Property<String> dataForHour = new Property<String>(StepData.class,"dataForHour");

  public static final Property<String> deviceCode = new Property<String>(StepData.class,"deviceCode");

  public static final Property<Long> userId = new Property<Long>(StepData.class,"userId");

  public static final Property<Long> updateTime = new Property<Long>(StepData.class,"updateTime");

  /**
   * Order follows the table's column order; getAllColumnProperties hands out this same array
   * instance, so changing its contents affects every caller.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,time,steps,distance,calorie,dataForHour,deviceCode,userId,updateTime};

  public StepData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Number getAutoIncrementingId(StepData model) {
    // Reads the key field; together with updateAutoIncrement it lets the saver read and write the
    // model's key.
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final Class<StepData> getModelClass() {
    return StepData.class;
  }

  @Override
  public final String getTableName() {
    return "`StepData`";
  }

  @Override
  public final StepData newInstance() {
    return new StepData();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded adds backticks to a bare name, so both steps and `steps` reach the same case;
    // an unknown name throws instead of returning null.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`":{
        return id;
      }
      case "`time`":{
        return time;
      }
      case "`steps`":{
        return steps;
      }
      case "`distance`":{
        return distance;
      }
      case "`calorie`":{
        return calorie;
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
  public final void updateAutoIncrement(StepData model, Number id) {
    // Stores the key assigned by the insert so later update, delete and exists calls target that
    // row; a non-integral Number is truncated by longValue.
    model.id = id.longValue();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, StepData model,
      int start) {
    // Indices are one-based and shifted by start. With start 0, time binds to slot 1, the first
    // placeholder of getInsertStatementQuery. bindToStatement passes 1, so time binds to slot 2
    // after id. Int fields are widened to long, and bindStringOrNull binds SQL NULL for a null
    // string.
    statement.bindLong(1 + start, model.time);
    statement.bindLong(2 + start, model.steps);
    statement.bindLong(3 + start, model.distance);
    statement.bindLong(4 + start, model.calorie);
    statement.bindStringOrNull(5 + start, model.dataForHour);
    statement.bindStringOrNull(6 + start, model.deviceCode);
    statement.bindLong(7 + start, model.userId);
    statement.bindLong(8 + start, model.updateTime);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, StepData model) {
    // Keys are backtick-quoted column names; id is left out here so the database can assign it,
    // and bindToContentValues adds it when needed.
    values.put("`time`", model.time);
    values.put("`steps`", model.steps);
    values.put("`distance`", model.distance);
    values.put("`calorie`", model.calorie);
    values.put("`dataForHour`", model.dataForHour);
    values.put("`deviceCode`", model.deviceCode);
    values.put("`userId`", model.userId);
    values.put("`updateTime`", model.updateTime);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, StepData model) {
    // getCompiledStatementQuery lists id first, so id takes slot 1 and every other field moves up
    // by one through start.
    statement.bindLong(1 , model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, StepData model) {
    // id is bound twice: slot 1 feeds SET `id`=? and slot 10 feeds WHERE `id`=?. Using the same
    // value keeps the row's key unchanged.
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.time);
    statement.bindLong(3, model.steps);
    statement.bindLong(4, model.distance);
    statement.bindLong(5, model.calorie);
    statement.bindStringOrNull(6, model.dataForHour);
    statement.bindStringOrNull(7, model.deviceCode);
    statement.bindLong(8, model.userId);
    statement.bindLong(9, model.updateTime);
    statement.bindLong(10, model.id);
  }

  @Override
  public final void bindToContentValues(ContentValues values, StepData model) {
    // Adds the key that bindToInsertValues omits, giving a full nine-column set.
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final boolean exists(StepData model, DatabaseWrapper wrapper) {
    // An id of zero or below counts as never saved and skips the query; otherwise the row exists
    // if any row matches the id.
    return model.id > 0 && SQLite.selectCountOf()
    .from(StepData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(StepData model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The id column alone identifies a row, so exists and other keyed operations match on it only.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `StepData`(`time`,`steps`,`distance`,`calorie`,`dataForHour`,`deviceCode`,`userId`,`updateTime`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, StepData model) {
    // Each OrDefault getter falls back to a default value instead of failing when the column is
    // absent or NULL.
    model.id = cursor.getLongOrDefault("id");
    model.time = cursor.getLongOrDefault("time");
    model.steps = cursor.getIntOrDefault("steps");
    model.distance = cursor.getIntOrDefault("distance");
    model.calorie = cursor.getIntOrDefault("calorie");
    model.dataForHour = cursor.getStringOrDefault("dataForHour");
    model.deviceCode = cursor.getStringOrDefault("deviceCode");
    model.userId = cursor.getLongOrDefault("userId");
    model.updateTime = cursor.getLongOrDefault("updateTime");
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes this query safe to rerun, but it never changes a table that already
    // exists, so a new column here will not reach existing databases by itself.
    return "CREATE TABLE IF NOT EXISTS `StepData`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` INTEGER, `steps` INTEGER, `distance` INTEGER, `calorie` INTEGER, `dataForHour` TEXT, `deviceCode` TEXT, `userId` INTEGER, `updateTime` INTEGER)";
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, StepData model) {
    // Delete is keyed on id alone, matching the single placeholder in getDeleteStatementQuery.
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `StepData` WHERE `id`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The ten placeholders pair one-to-one with the slots in bindToUpdateStatement, ending with
    // the WHERE key.
    return "UPDATE `StepData` SET `id`=?,`time`=?,`steps`=?,`distance`=?,`calorie`=?,`dataForHour`=?,`deviceCode`=?,`userId`=?,`updateTime`=? WHERE `id`=?";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Unlike getInsertStatementQuery, this query includes id, matching the nine slots that
    // bindToStatement fills.
    return "INSERT INTO `StepData`(`id`,`time`,`steps`,`distance`,`calorie`,`dataForHour`,`deviceCode`,`userId`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final ModelSaver<StepData> createSingleModelSaver() {
    // This saver works with getAutoIncrementingId and updateAutoIncrement, so saves go through the
    // id key.
    return new AutoIncrementModelSaver<StepData>();
  }
}
