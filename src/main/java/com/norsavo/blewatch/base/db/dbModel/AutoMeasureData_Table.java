/*
 * Gives DBFlow, through the ModelAdapter callbacks, the SQL text and value bindings it needs to
 * create the AutoMeasureData table and to insert, update, delete, test and load rows. Saving goes
 * through AutoIncrementModelSaver. exists reports false for any id of 0 or less, and the plain
 * insert leaves id out so SQLite assigns the key. updateAutoIncrement then copies that key back
 * into the model, so later saves update the same row. Each bind method must stay in step with the
 * placeholder order of its matching query string.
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
 * Maps AutoMeasureData to the `AutoMeasureData` table. Every query and bind method lists the
 * columns in the same order, with id first; booleans are stored as 0 and 1.
 */
public final class AutoMeasureData_Table extends ModelAdapter<AutoMeasureData> {
  public static final Property<Long> id = new Property<Long>(AutoMeasureData.class, "id");

  public static final Property<Boolean> heartEnabled = new Property<Boolean>(AutoMeasureData.class, "heartEnabled");

  public static final Property<Boolean> spo2Enabled = new Property<Boolean>(AutoMeasureData.class, "spo2Enabled");

  public static final Property<Boolean> bpEnabled = new Property<Boolean>(AutoMeasureData.class, "bpEnabled");

  public static final Property<Boolean> tempEnabled = new Property<Boolean>(AutoMeasureData.class, "tempEnabled");

  public static final Property<Integer> interval = new Property<Integer>(AutoMeasureData.class, "interval");

  /**
   * getAllColumnProperties hands out this one static array, so any write to its elements would
   * change it for every caller; keep its order equal to the creation query's columns.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,heartEnabled,spo2Enabled,bpEnabled,tempEnabled,interval};

  public AutoMeasureData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<AutoMeasureData> getModelClass() {
    return AutoMeasureData.class;
  }

  @Override
  public final String getTableName() {
    return "`AutoMeasureData`";
  }

  @Override
  public final AutoMeasureData newInstance() {
    return new AutoMeasureData();
  }

  /**
   * Together with updateAutoIncrement and getAutoIncrementingColumnName, this lets DBFlow read and
   * set the generated key; a freshly built model has id 0.
   */
  @Override
  public final Number getAutoIncrementingId(AutoMeasureData model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final void updateAutoIncrement(AutoMeasureData model, Number id) {
    // The key arrives as a Number and is narrowed with longValue to match the long field.
    model.id = id.longValue();
  }

  @Override
  public final Property getProperty(String columnName) {
    // quoteIfNeeded adds backticks when they are missing, so "interval" and "`interval`" both
    // match; any other name, including another table's column, throws.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`":
        return id;
      case "`heartEnabled`":
        return heartEnabled;
      case "`spo2Enabled`":
        return spo2Enabled;
      case "`bpEnabled`":
        return bpEnabled;
      case "`tempEnabled`":
        return tempEnabled;
      case "`interval`":
        return interval;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `AutoMeasureData`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `heartEnabled` INTEGER, `spo2Enabled` INTEGER, `bpEnabled` INTEGER, `tempEnabled` INTEGER, `interval` INTEGER)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Five placeholders and no id, so SQLite picks the key; bindToInsertStatement fills them with
    // start 0.
    return "INSERT INTO `AutoMeasureData`(`heartEnabled`,`spo2Enabled`,`bpEnabled`,`tempEnabled`,`interval`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Six placeholders with id first; bindToStatement fills id at 1 and reuses the insert binder
    // shifted by one.
    return "INSERT INTO `AutoMeasureData`(`id`,`heartEnabled`,`spo2Enabled`,`bpEnabled`,`tempEnabled`,`interval`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Seven placeholders: the six SET values, then the WHERE id, which is why
    // bindToUpdateStatement binds model.id twice.
    return "UPDATE `AutoMeasureData` SET `id`=?,`heartEnabled`=?,`spo2Enabled`=?,`bpEnabled`=?,`tempEnabled`=?,`interval`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `AutoMeasureData` WHERE `id`=?";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, AutoMeasureData model, int start) {
    // Indexes are relative to start: with start 0 these land on 1 to 5, and with start 1 on 2 to
    // 6, after the id.
    statement.bindLong(1 + start, model.heartEnabled ? 1 : 0);
    statement.bindLong(2 + start, model.spo2Enabled ? 1 : 0);
    statement.bindLong(3 + start, model.bpEnabled ? 1 : 0);
    statement.bindLong(4 + start, model.tempEnabled ? 1 : 0);
    statement.bindLong(5 + start, model.interval);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, AutoMeasureData model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, AutoMeasureData model) {
    statement.bindLong(1, model.id);
    statement.bindLong(2, model.heartEnabled ? 1 : 0);
    statement.bindLong(3, model.spo2Enabled ? 1 : 0);
    statement.bindLong(4, model.bpEnabled ? 1 : 0);
    statement.bindLong(5, model.tempEnabled ? 1 : 0);
    statement.bindLong(6, model.interval);
    statement.bindLong(7, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, AutoMeasureData model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, AutoMeasureData model) {
    // Holds the same five values as the insert statement, keyed by backtick-quoted column names;
    // bindToContentValues adds id in front.
    values.put("`heartEnabled`", model.heartEnabled ? 1 : 0);
    values.put("`spo2Enabled`", model.spo2Enabled ? 1 : 0);
    values.put("`bpEnabled`", model.bpEnabled ? 1 : 0);
    values.put("`tempEnabled`", model.tempEnabled ? 1 : 0);
    values.put("`interval`", model.interval);
  }

  @Override
  public final void bindToContentValues(ContentValues values, AutoMeasureData model) {
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final boolean exists(AutoMeasureData model, DatabaseWrapper wrapper) {
    // For an id of 0 or less, the && stops before any query, so a new model is reported absent and
    // DBFlow inserts it; otherwise a count over the primary key decides.
    return model.id > 0 && SQLite.selectCountOf()
    .from(AutoMeasureData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(AutoMeasureData model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, AutoMeasureData model) {
    model.id = cursor.getLongOrDefault("id");
    // Only a stored 1 reads as true; 0 or any other integer gives false.
    model.heartEnabled = cursor.getIntOrDefault("heartEnabled") == 1;
    model.spo2Enabled = cursor.getIntOrDefault("spo2Enabled") == 1;
    model.bpEnabled = cursor.getIntOrDefault("bpEnabled") == 1;
    model.tempEnabled = cursor.getIntOrDefault("tempEnabled") == 1;
    model.interval = cursor.getIntOrDefault("interval");
  }

  @Override
  public final ModelSaver<AutoMeasureData> createSingleModelSaver() {
    // Selects the saver that handles the generated id on insert.
    return new AutoIncrementModelSaver<AutoMeasureData>();
  }
}
