/*
 * Supplies the DBFlow ModelAdapter callbacks for SportWatchAppFunctionConfigDTO: creation, insert,
 * update and delete SQL, the binders for their placeholders, a primary-key exists test and a
 * cursor reader. Models are saved through AutoIncrementModelSaver. A model with an id of 0 or less
 * is inserted without an id and takes the SQLite key back through updateAutoIncrement; a model
 * with a positive id whose row exists is updated. userId is a plain column, neither key nor
 * unique, that LoadDataUtil.getSportConfig filters on with querySingle, so the table can hold
 * several rows for one user.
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
 * Maps SportWatchAppFunctionConfigDTO to the `SportWatchAppFunctionConfigDTO` table. Every query
 * and bind method lists the columns in the same order, with id first; booleans are stored as 0 and
 * 1.
 */
public final class SportWatchAppFunctionConfigDTO_Table extends ModelAdapter<SportWatchAppFunctionConfigDTO> {
  public static final Property<Long> id = new Property<Long>(SportWatchAppFunctionConfigDTO.class, "id");

  public static final Property<Long> userId = new Property<Long>(SportWatchAppFunctionConfigDTO.class, "userId");

  public static final Property<String> appName = new Property<String>(SportWatchAppFunctionConfigDTO.class, "appName");

  public static final Property<String> productImg = new Property<String>(SportWatchAppFunctionConfigDTO.class, "productImg");

  public static final Property<Boolean> cameraSwitch = new Property<Boolean>(SportWatchAppFunctionConfigDTO.class, "cameraSwitch");

  /**
   * Keep this in the creation query's column order; getAllColumnProperties returns this very
   * array.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,userId,appName,productImg,cameraSwitch};

  public SportWatchAppFunctionConfigDTO_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<SportWatchAppFunctionConfigDTO> getModelClass() {
    return SportWatchAppFunctionConfigDTO.class;
  }

  @Override
  public final String getTableName() {
    return "`SportWatchAppFunctionConfigDTO`";
  }

  @Override
  public final SportWatchAppFunctionConfigDTO newInstance() {
    return new SportWatchAppFunctionConfigDTO();
  }

  @Override
  public final Number getAutoIncrementingId(SportWatchAppFunctionConfigDTO model) {
    // DBFlow reads this as the row key; it stays 0 on a model built with the no-argument
    // constructor until the first insert.
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final void updateAutoIncrement(SportWatchAppFunctionConfigDTO model, Number id) {
    // Writes the generated key, delivered as a Number, into the long id, so the next save updates
    // that row.
    model.id = id.longValue();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Normalizes the name with backticks first, so "userId" and "`userId`" give the same Property;
    // other names throw.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`":
        return id;
      case "`userId`":
        return userId;
      case "`appName`":
        return appName;
      case "`productImg`":
        return productImg;
      case "`cameraSwitch`":
        return cameraSwitch;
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
    // userId is an INTEGER without an index or unique constraint; appName and productImg are TEXT
    // and may be NULL.
    return "CREATE TABLE IF NOT EXISTS `SportWatchAppFunctionConfigDTO`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `userId` INTEGER, `appName` TEXT, `productImg` TEXT, `cameraSwitch` INTEGER)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Four placeholders with id omitted: userId, appName, productImg and cameraSwitch, bound with
    // start 0.
    return "INSERT INTO `SportWatchAppFunctionConfigDTO`(`userId`,`appName`,`productImg`,`cameraSwitch`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Five placeholders with id first, bound by bindToStatement.
    return "INSERT INTO `SportWatchAppFunctionConfigDTO`(`id`,`userId`,`appName`,`productImg`,`cameraSwitch`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Six placeholders: the five SET values and the WHERE id; bindToUpdateStatement binds model.id
    // at positions 1 and 6.
    return "UPDATE `SportWatchAppFunctionConfigDTO` SET `id`=?,`userId`=?,`appName`=?,`productImg`=?,`cameraSwitch`=? WHERE `id`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `SportWatchAppFunctionConfigDTO` WHERE `id`=?";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, SportWatchAppFunctionConfigDTO model, int start) {
    // Each placeholder is its position plus start: start 0 gives 1 to 4 for the plain insert, and
    // start 1 gives 2 to 5, behind the id.
    statement.bindLong(1 + start, model.userId);
    // Null strings become SQL NULL rather than an error.
    statement.bindStringOrNull(2 + start, model.appName);
    statement.bindStringOrNull(3 + start, model.productImg);
    statement.bindLong(4 + start, model.cameraSwitch ? 1 : 0);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, SportWatchAppFunctionConfigDTO model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, SportWatchAppFunctionConfigDTO model) {
    statement.bindLong(1, model.id);
    // userId is bound as a long, so a model with no user set stores 0.
    statement.bindLong(2, model.userId);
    statement.bindStringOrNull(3, model.appName);
    statement.bindStringOrNull(4, model.productImg);
    statement.bindLong(5, model.cameraSwitch ? 1 : 0);
    // Repeats the id for WHERE `id`=?.
    statement.bindLong(6, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, SportWatchAppFunctionConfigDTO model) {
    statement.bindLong(1, model.id);
  }

  @Override
  public final void bindToInsertValues(ContentValues values, SportWatchAppFunctionConfigDTO model) {
    // Mirrors the four values of bindToInsertStatement, keyed by quoted column names.
    values.put("`userId`", model.userId);
    values.put("`appName`", model.appName);
    values.put("`productImg`", model.productImg);
    values.put("`cameraSwitch`", model.cameraSwitch ? 1 : 0);
  }

  @Override
  public final void bindToContentValues(ContentValues values, SportWatchAppFunctionConfigDTO model) {
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final boolean exists(SportWatchAppFunctionConfigDTO model, DatabaseWrapper wrapper) {
    // Short-circuits to false for an id of 0 or less; otherwise it counts the rows that match the
    // clause from getPrimaryConditionClause.
    return model.id > 0 && SQLite.selectCountOf()
    .from(SportWatchAppFunctionConfigDTO.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(SportWatchAppFunctionConfigDTO model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The clause is id = model.id alone; userId plays no part in row identity.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, SportWatchAppFunctionConfigDTO model) {
    model.id = cursor.getLongOrDefault("id");
    model.userId = cursor.getLongOrDefault("userId");
    model.appName = cursor.getStringOrDefault("appName");
    model.productImg = cursor.getStringOrDefault("productImg");
    // Only 1 reads as true; any other stored integer reads as false.
    model.cameraSwitch = cursor.getIntOrDefault("cameraSwitch") == 1;
  }

  @Override
  public final ModelSaver<SportWatchAppFunctionConfigDTO> createSingleModelSaver() {
    return new AutoIncrementModelSaver<SportWatchAppFunctionConfigDTO>();
  }
}
