/*
 * Maps EcgData objects to the `EcgData` table for DBFlow. The readings sit in `heart`, a single
 * TEXT column, next to time, deviceCode and userId. The Properties, SQL strings and bind methods
 * share the column order id, time, heart, deviceCode, userId. Inserts omit `id` and get the
 * generated key back through updateAutoIncrement. Updates, deletes and exists all find the row by
 * that key.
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
public final class EcgData_Table extends ModelAdapter<EcgData> {
  public static final Property<Long> id = new Property<Long>(EcgData.class, "id");

  public static final Property<Long> time = new Property<Long>(EcgData.class, "time");

  public static final Property<String> heart = new Property<String>(EcgData.class, "heart");

  public static final Property<String> deviceCode = new Property<String>(EcgData.class, "deviceCode");

  public static final Property<Long> userId = new Property<Long>(EcgData.class, "userId");

  /**
   * Column order matches the CREATE and compiled INSERT statements. The same array instance is
   * returned by getAllColumnProperties.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,time,heart,deviceCode,userId};

  public EcgData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<EcgData> getModelClass() {
    return EcgData.class;
  }

  @Override
  public final String getTableName() {
    return "`EcgData`";
  }

  @Override
  public final Number getAutoIncrementingId(EcgData model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final String getCreationQuery() {
    // `heart` and `deviceCode` are TEXT, while time and userId are INTEGER. `id` is an
    // AUTOINCREMENT primary key, so deleted keys are not reused.
    return "CREATE TABLE IF NOT EXISTS `EcgData`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` INTEGER, `heart` TEXT, `deviceCode` TEXT, `userId` INTEGER)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // `id` is left out so SQLite assigns it. bindToInsertStatement fills the four placeholders
    // starting at index 1 when start is 0.
    return "INSERT INTO `EcgData`(`time`,`heart`,`deviceCode`,`userId`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Includes `id` as the first of five placeholders. bindToStatement fills it and passes start 1
    // for the rest.
    return "INSERT INTO `EcgData`(`id`,`time`,`heart`,`deviceCode`,`userId`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Six placeholders: five in SET and the key again in WHERE. That is why bindToUpdateStatement
    // binds model.id at both 1 and 6.
    return "UPDATE `EcgData` SET `id`=?,`time`=?,`heart`=?,`deviceCode`=?,`userId`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `EcgData` WHERE `id`=?";
  }

  /**
   * Writes the key SQLite assigned back into the model. Without it the model keeps its unsaved id,
   * and later updates or deletes by key miss the new row.
   */
  @Override
  public final void updateAutoIncrement(EcgData model, Number id) {
    model.id = id.longValue();
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(EcgData model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  /**
   * With start 1, time goes to 2, heart to 3, deviceCode to 4 and userId to 5. Both string fields
   * may be null and bind as SQL NULL.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, EcgData model, int start) {
    statement.bindLong(1 + start, model.time);
    statement.bindStringOrNull(2 + start, model.heart);
    statement.bindStringOrNull(3 + start, model.deviceCode);
    statement.bindLong(4 + start, model.userId);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, EcgData model) {
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.time);
    statement.bindStringOrNull(3, model.heart);
    statement.bindStringOrNull(4, model.deviceCode);
    statement.bindLong(5, model.userId);
    statement.bindLong(6, model.id);
  }

  /**
   * `id` is excluded so an insert through ContentValues gets a generated key. bindToContentValues
   * puts `id` first and then calls this method.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, EcgData model) {
    values.put("`time`", model.time);
    values.put("`heart`", model.heart);
    values.put("`deviceCode`", model.deviceCode);
    values.put("`userId`", model.userId);
  }

  @Override
  public final void bindToContentValues(ContentValues values, EcgData model) {
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, EcgData model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, EcgData model) {
    statement.bindLong(1, model.id);
  }

  /**
   * Returns false straight away for an id of 0 or less, with no query. Otherwise it counts rows
   * matching the primary-key clause.
   */
  @Override
  public final boolean exists(EcgData model, DatabaseWrapper wrapper) {
    return model.id > 0 && SQLite.selectCountOf()
    .from(EcgData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Reads by column name, so column order in the cursor doesn't matter. The OrDefault getters give
   * null for an absent `heart` or `deviceCode` and 0 for the numbers.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, EcgData model) {
    model.id = cursor.getLongOrDefault("id");
    model.time = cursor.getLongOrDefault("time");
    model.heart = cursor.getStringOrDefault("heart");
    model.deviceCode = cursor.getStringOrDefault("deviceCode");
    model.userId = cursor.getLongOrDefault("userId");
  }

  @Override
  public final EcgData newInstance() {
    return new EcgData();
  }

  /**
   * quoteIfNeeded adds back-quotes to a bare name so it matches the quoted cases. A name from
   * another table falls to the default branch and throws IllegalArgumentException.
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
      case "`heart`": {
        return heart;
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
   * Uses the auto-increment saver, so a newly inserted EcgData has its generated `id` set through
   * updateAutoIncrement.
   */
  @Override
  public final ModelSaver<EcgData> createSingleModelSaver() {
    return new AutoIncrementModelSaver<>();
  }
}
