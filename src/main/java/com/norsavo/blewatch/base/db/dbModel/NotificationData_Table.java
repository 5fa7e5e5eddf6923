/*
 * Supplies DBFlow's ModelAdapter callbacks for NotificationData: the SQL strings to create the
 * table and to insert, update and delete a row, the binders that fill their placeholders, and the
 * cursor reader that rebuilds a model. Saving uses AutoIncrementModelSaver, so a model whose id is
 * 0 or less is inserted without an id and receives the SQLite-assigned key through
 * updateAutoIncrement. appPkg has no unique constraint, so one row per app depends on the callers;
 * SaveDataUtil deletes every row before it saves a new list.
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
 * Maps NotificationData to the `NotificationData` table, one row per app. Every query and bind
 * method lists the columns in the same order, with id first; booleans are stored as 0 and 1.
 */
public final class NotificationData_Table extends ModelAdapter<NotificationData> {
  public static final Property<Long> id = new Property<Long>(NotificationData.class, "id");

  public static final Property<String> appPkg = new Property<String>(NotificationData.class, "appPkg");

  public static final Property<Integer> icon = new Property<Integer>(NotificationData.class, "icon");

  public static final Property<String> appName = new Property<String>(NotificationData.class, "appName");

  public static final Property<Boolean> enable = new Property<Boolean>(NotificationData.class, "enable");

  /**
   * Keeps the same order as the creation query's columns; getAllColumnProperties returns this
   * shared static array itself.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,appPkg,icon,appName,enable};

  public NotificationData_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<NotificationData> getModelClass() {
    return NotificationData.class;
  }

  @Override
  public final String getTableName() {
    return "`NotificationData`";
  }

  @Override
  public final NotificationData newInstance() {
    return new NotificationData();
  }

  @Override
  public final Number getAutoIncrementingId(NotificationData model) {
    // An id of 0, the default for a new NotificationData, marks a model that has not yet been
    // inserted.
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final void updateAutoIncrement(NotificationData model, Number id) {
    // Narrows the generated key, delivered as a Number, into the long id.
    model.id = id.longValue();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Accepts names with or without backticks, e.g. "appPkg" or "`appPkg`"; an unknown name throws
    // IllegalArgumentException.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`":
        return id;
      case "`appPkg`":
        return appPkg;
      case "`icon`":
        return icon;
      case "`appName`":
        return appName;
      case "`enable`":
        return enable;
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
    // appPkg and appName are TEXT columns that accept null.
    return "CREATE TABLE IF NOT EXISTS `NotificationData`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `appPkg` TEXT, `icon` INTEGER, `appName` TEXT, `enable` INTEGER)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Four placeholders with id omitted, so the key is generated; bindToInsertStatement fills them
    // with start 0.
    return "INSERT INTO `NotificationData`(`appPkg`,`icon`,`appName`,`enable`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `NotificationData`(`id`,`appPkg`,`icon`,`appName`,`enable`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Six placeholders: the five SET values, then the id for WHERE.
    return "UPDATE `NotificationData` SET `id`=?,`appPkg`=?,`icon`=?,`appName`=?,`enable`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `NotificationData` WHERE `id`=?";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, NotificationData model, int start) {
    // bindStringOrNull binds SQL NULL for a null appPkg or appName instead of failing; with start
    // 1, these indexes shift to 2 through 5, behind the id.
    statement.bindStringOrNull(1 + start, model.appPkg);
    statement.bindLong(2 + start, model.icon);
    statement.bindStringOrNull(3 + start, model.appName);
    statement.bindLong(4 + start, model.enable ? 1 : 0);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, NotificationData model) {
    statement.bindLong(1, model.id);
    // id takes placeholder 1, so the shared binder starts one position later.
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, NotificationData model) {
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.appPkg);
    statement.bindLong(3, model.icon);
    statement.bindStringOrNull(4, model.appName);
    statement.bindLong(5, model.enable ? 1 : 0);
    // The same id again, for the WHERE clause.
    statement.bindLong(6, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, NotificationData model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, NotificationData model) {
    // ContentValues.put accepts a null String, so null names are stored as NULL on this path too.
    values.put("`appPkg`", model.appPkg);
    values.put("`icon`", model.icon);
    values.put("`appName`", model.appName);
    values.put("`enable`", model.enable ? 1 : 0);
  }

  @Override
  public final void bindToContentValues(ContentValues values, NotificationData model) {
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final boolean exists(NotificationData model, DatabaseWrapper wrapper) {
    // A model with an id of 0 or less is reported missing without a query, which sends save to
    // insert.
    return model.id > 0 && SQLite.selectCountOf()
    .from(NotificationData.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(NotificationData model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, NotificationData model) {
    model.id = cursor.getLongOrDefault("id");
    model.appPkg = cursor.getStringOrDefault("appPkg");
    model.icon = cursor.getIntOrDefault("icon");
    model.appName = cursor.getStringOrDefault("appName");
    // Any stored value other than 1 reads as disabled.
    model.enable = cursor.getIntOrDefault("enable") == 1;
  }

  @Override
  public final ModelSaver<NotificationData> createSingleModelSaver() {
    return new AutoIncrementModelSaver<NotificationData>();
  }
}
