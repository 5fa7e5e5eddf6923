/*
 * Maps ScheduleData objects to rows of the `ScheduleData` SQLite table (id, msg, time, index,
 * type) as a DBFlow ModelAdapter. The Property constants serve query building and getProperty
 * lookups. The bind methods copy model fields into statement placeholders or ContentValues, and
 * loadFromCursor copies a row back into a model. Placeholder positions in each bind method must
 * match the column order of the SQL string it pairs with, so changing one means changing the other
 * the same way. The id is an autoincrement key: it is left out of plain inserts and written back
 * into the model afterwards.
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

public final class ScheduleData_Table extends ModelAdapter<ScheduleData> {
  public static final Property<Long> id = new Property<Long>(ScheduleData.class, "id");

  public static final Property<String> msg = new Property<String>(ScheduleData.class, "msg");

  public static final Property<Long> time = new Property<Long>(ScheduleData.class, "time");

  public static final Property<Integer> index = new Property<Integer>(ScheduleData.class, "index");

  public static final Property<Integer> type = new Property<Integer>(ScheduleData.class, "type");

  /**
   * Same order as the columns in the creation query; keep the two in step when adding or removing
   * a column.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,msg,time,index,type};

  public ScheduleData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Number getAutoIncrementingId(ScheduleData model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so both "index" and "`index`" reach the same
    // case. An unknown name throws instead of returning null.
    String key = QueryBuilder.quoteIfNeeded(columnName);
    switch (key) {
      case "`id`":{
        return id;
      }
      case "`msg`":{
        return msg;
      }
      case "`time`":{
        return time;
      }
      case "`index`":{
        return index;
      }
      case "`type`":{
        return type;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final void updateAutoIncrement(ScheduleData model, Number id) {
    // Receives the row id SQLite assigned after an insert that omitted `id`, so the in-memory
    // model then matches its stored row.
    model.id = id.longValue();
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ScheduleData model, int start) {
    // Positions are offset by start. With start 0, msg lands on placeholder 1 and type on 4,
    // matching the four ? of the insert query. bindToStatement passes 1, shifting them to 2
    // through 5 behind id.
    statement.bindStringOrNull(1 + start, model.msg);
    statement.bindLong(2 + start, model.time);
    statement.bindLong(3 + start, model.index);
    statement.bindLong(4 + start, model.type);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, ScheduleData model) {
    contentValues.put("`id`", model.id);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ScheduleData model) {
    values.put("`msg`", model.msg);
    values.put("`time`", model.time);
    values.put("`index`", model.index);
    values.put("`type`", model.type);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, ScheduleData model) {
    // Fills the five-placeholder compiled query: id goes first, then the remaining columns through
    // bindToInsertStatement with offset 1.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ScheduleData model) {
    // The update query has six placeholders. id appears in SET at position 1 and again in the
    // WHERE clause at position 6, and both need the same value.
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.msg);
    statement.bindLong(3, model.time);
    statement.bindLong(4, model.index);
    statement.bindLong(5, model.type);
    statement.bindLong(6, model.id);
  }

  @Override
  public final boolean exists(ScheduleData model, DatabaseWrapper wrapper) {
    // An id of 0 or below marks a model that was never saved, so the count query is skipped for
    // it.
    return model.id > 0 && SQLite.selectCountOf()
    .from(ScheduleData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ScheduleData model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final Class<ScheduleData> getModelClass() {
    return ScheduleData.class;
  }

  @Override
  public final String getTableName() {
    return "`ScheduleData`";
  }

  @Override
  public final ScheduleData newInstance() {
    return new ScheduleData();
  }

  @Override
  public final String getCreationQuery() {
    // `index` is quoted because it is an SQL keyword; unquoted, this statement and every query
    // naming that column would fail to parse.
    return "CREATE TABLE IF NOT EXISTS `ScheduleData`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `msg` TEXT, `time` INTEGER, `index` INTEGER, `type` INTEGER)";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `ScheduleData`(`msg`,`time`,`index`,`type`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ScheduleData`(`id`,`msg`,`time`,`index`,`type`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ScheduleData model) {
    model.id = cursor.getLongOrDefault("id");
    model.msg = cursor.getStringOrDefault("msg");
    model.time = cursor.getLongOrDefault("time");
    model.index = cursor.getIntOrDefault("index");
    model.type = cursor.getIntOrDefault("type");
  }

  @Override
  public final ModelSaver<ScheduleData> createSingleModelSaver() {
        // Inserts through the path without an id and passes the new key to updateAutoIncrement.
        return new AutoIncrementModelSaver<ScheduleData>();
    
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ScheduleData model) {
    // Binds the single placeholder of the delete query below.
    statement.bindLong(1, model.id);
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ScheduleData` WHERE `id`=?";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `ScheduleData` SET `id`=?,`msg`=?,`time`=?,`index`=?,`type`=? WHERE `id`=?";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }
}
