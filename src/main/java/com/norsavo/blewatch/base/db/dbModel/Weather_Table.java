/*
 * DBFlow ModelAdapter that maps Weather objects to the `Weather` SQLite table and back, using the
 * columns id, city, elevation and weatherList. It supplies the SQL text, binds model fields to
 * statements and ContentValues, loads rows from cursors and builds the id-based primary-key
 * clause. The plain insert leaves out id so SQLite generates it. The AutoIncrementModelSaver then
 * writes the generated id back into the model through updateAutoIncrement, and later updates,
 * deletes and existence checks find the row by that id.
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

public final class Weather_Table extends ModelAdapter<Weather> {
  public static final Property<Long> id = new Property<Long>(Weather.class, "id");

  public static final Property<String> city = new Property<String>(Weather.class, "city");

  public static final Property<Float> elevation = new Property<Float>(Weather.class, "elevation");

  public static final Property<String> weatherList = new Property<String>(Weather.class, "weatherList");

  /**
   * The order here is id, city, elevation, weatherList, the same order as the CREATE statement and
   * the compiled insert.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,city,elevation,weatherList};

  public Weather_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Weather> getModelClass() {
    return Weather.class;
  }

  @Override
  public final String getTableName() {
    return "`Weather`";
  }

  @Override
  public final Weather newInstance() {
    return new Weather();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final String getCreationQuery() {
    // With AUTOINCREMENT, SQLite assigns each new row an id larger than any it has used before, so
    // ids are not reused after a delete.
    return "CREATE TABLE IF NOT EXISTS `Weather`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `city` TEXT, `elevation` REAL, `weatherList` TEXT)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Only three placeholders, because id is generated, so a model's id field is ignored on this
    // insert path.
    return "INSERT INTO `Weather`(`city`,`elevation`,`weatherList`) VALUES (?,?,?)";
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Weather model) {
    // id takes index 1, and passing start = 1 shifts city, elevation and weatherList to 2, 3 and
    // 4, matching the four placeholders of getCompiledStatementQuery.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Weather model,
      int start) {
    // With start = 0 the three values fill placeholders 1 to 3 of getInsertStatementQuery;
    // bindStringOrNull binds SQL NULL for a null string.
    statement.bindStringOrNull(1 + start, model.city);
    // elevation is a primitive float widened to double for binding, so it is never NULL in the
    // table.
    statement.bindDouble(2 + start, model.elevation);
    statement.bindStringOrNull(3 + start, model.weatherList);
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, Weather model) {
    // Keys keep the same backtick quoting used in the SQL strings.
    contentValues.put("`id`", model.id);
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, Weather model) {
    contentValues.put("`city`", model.city);
    contentValues.put("`elevation`", model.elevation);
    contentValues.put("`weatherList`", model.weatherList);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Weather model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final boolean exists(Weather model, DatabaseWrapper wrapper) {
    // An id of 0 or less counts as never saved and returns false with no query; otherwise a COUNT
    // query on the id clause decides.
    return model.id > 0 && SQLite.selectCountOf()
    .from(Weather.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final Property getProperty(String name) {
    // Quoting first lets both city and `city` match the cases below; any other name throws.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`id`": {
        return id;
      }
      case "`city`": {
        return city;
      }
      case "`elevation`": {
        return elevation;
      }
      case "`weatherList`": {
        return weatherList;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(Weather model, Number id) {
    // Receives the row id SQLite generated on insert and stores it as a long.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(Weather model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, Weather model) {
    // The OrDefault getters return a default value instead of failing when the column is absent or
    // null.
    model.id = cursor.getLongOrDefault("id");
    model.city = cursor.getStringOrDefault("city");
    model.elevation = cursor.getFloatOrDefault("elevation");
    model.weatherList = cursor.getStringOrDefault("weatherList");
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Weather model) {
    // Five placeholders: id is bound twice, once as the new value and once in the WHERE clause, so
    // the row keeps its id.
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.city);
    statement.bindDouble(3, model.elevation);
    statement.bindStringOrNull(4, model.weatherList);
    statement.bindLong(5, model.id);
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `Weather` SET `id`=?,`city`=?,`elevation`=?,`weatherList`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `Weather` WHERE `id`=?";
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Weather model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Used by exists and by update/delete lookups; it matches on id only.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Unlike getInsertStatementQuery this includes id and is the statement that bindToStatement
    // fills.
    return "INSERT INTO `Weather`(`id`,`city`,`elevation`,`weatherList`) VALUES (?,?,?,?)";
  }

  @Override
  public final ModelSaver<Weather> createSingleModelSaver() {
    return new AutoIncrementModelSaver<Weather>();
  }
}
