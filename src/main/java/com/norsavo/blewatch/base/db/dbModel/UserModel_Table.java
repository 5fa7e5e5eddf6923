/*
 * Maps the UserModel entity to a single SQLite table through the DBFlow ModelAdapter contract:
 * static Property objects name each column for typed queries, SQL strings define the table and its
 * insert, update and delete statements, and the bind and load methods copy fields between a
 * UserModel and those statements, ContentValues or a cursor. Every column appears in the same
 * fixed order in the property array, the creation query, the insert and update queries, the
 * positional binders and loadFromCursor, so adding or renaming a column means editing all of them
 * together. The id column is an auto-incremented primary key; saving goes through an
 * AutoIncrementModelSaver that writes the generated id back onto the model.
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
 * Final adapter built around one DatabaseDefinition; it holds no per-instance state beyond what
 * the superclass keeps.
 */
public final class UserModel_Table extends ModelAdapter<UserModel> {
  /**
   * Primary key / column definitions
   */
  public static final Property<Long> id = new Property<Long>(UserModel.class, "id");


  /**
   * Each Property's generic type matches the cursor reader and statement binder used for the
   * column further down, so a type change here must also change those calls.
   */
  public static final Property<String> birthday = new Property<String>(UserModel.class, "birthday");

  public static final Property<Integer> height = new Property<Integer>(UserModel.class, "height");

  public static final Property<Integer> weight = new Property<Integer>(UserModel.class, "weight");

  public static final Property<String> phoneNumber = new Property<String>(UserModel.class, "phoneNumber");

  public static final Property<String> email = new Property<String>(UserModel.class, "email");

  public static final Property<String> deviceCode = new Property<String>(UserModel.class, "deviceCode");

  public static final Property<String> product = new Property<String>(UserModel.class, "product");

  public static final Property<String> areaCode = new Property<String>(UserModel.class, "areaCode");

  public static final Property<String> userName = new Property<String>(UserModel.class, "userName");

  public static final Property<String> lastName = new Property<String>(UserModel.class, "lastName");

  public static final Property<String> firstName = new Property<String>(UserModel.class, "firstName");

  public static final Property<String> avatar = new Property<String>(UserModel.class, "avatar");

  public static final Property<Integer> sex = new Property<Integer>(UserModel.class, "sex");

  public static final Property<String> nation = new Property<String>(UserModel.class, "nation");

  public static final Property<Integer> unit = new Property<Integer>(UserModel.class, "unit");

  public static final Property<Integer> heightBritish = new Property<Integer>(UserModel.class, "heightBritish");

  public static final Property<Integer> weightBritish = new Property<Integer>(UserModel.class, "weightBritish");

  public static final Property<String> bindId = new Property<String>(UserModel.class, "bindId");

  public static final Property<Integer> stepsPlan = new Property<Integer>(UserModel.class, "stepsPlan");

  public static final Property<Integer> sleepPlan = new Property<Integer>(UserModel.class, "sleepPlan");

  public static final Property<Integer> btCameraSwitch = new Property<Integer>(UserModel.class, "btCameraSwitch");

  public static final Property<Integer> caloriePlan = new Property<Integer>(UserModel.class, "caloriePlan");//目标卡路里

  public static final Property<Integer> tempUnit = new Property<Integer>(UserModel.class, "tempUnit");//温度单位

  public static final Property<String> lastPeriodStartTime = new Property<String>(UserModel.class, "lastPeriodStartTime");//最后一次大姨妈初次
  public static final Property<String> periodDuration = new Property<String>(UserModel.class, "periodDuration");//大姨妈经期时间
  public static final Property<String> periodStartInterval = new Property<String>(UserModel.class, "periodStartInterval");//大姨妈周期

  public static final Property<Integer> supportGoogleMap = new Property<Integer>(UserModel.class, "supportGoogleMap");//是否支持GoogleMap
  public static final Property<Integer> highBloodPressure = new Property<Integer>(UserModel.class, "highBloodPressure");//是否是高血压
  /**
   * Float properties map to REAL columns; the binders widen these floats to double before handing
   * them to SQLite.
   */
  public static final Property<Float> wrist = new Property<Float>(UserModel.class, "wrist");//手腕围
  public static final Property<Float> wristBritish = new Property<Float>(UserModel.class, "wristBritish");//手腕围bri

  /**
   * Holds all 31 columns, starting with id, in the same order as the CREATE TABLE statement;
   * returned as the shared array itself, so callers must not modify it.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, birthday, height, weight, phoneNumber, email, deviceCode, product, areaCode, userName, lastName, firstName, avatar, sex, nation, unit, heightBritish, weightBritish, bindId, stepsPlan, sleepPlan, btCameraSwitch,caloriePlan, tempUnit,lastPeriodStartTime,periodDuration,periodStartInterval,supportGoogleMap,highBloodPressure,wrist,wristBritish};

  /**
   * The definition passed in identifies the database this table belongs to and is handed straight
   * to the superclass.
   */
  public UserModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<UserModel> getModelClass() {
    return UserModel.class;
  }

  /**
   * Returned with backticks so the name can be pasted directly into generated SQL.
   */
  @Override
  public final String getTableName() {
    return "`UserModel`";
  }

  /**
   * Tells the framework which column SQLite fills in on insert, pairing with updateAutoIncrement
   * and getAutoIncrementingId below.
   */
  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  /**
   * Used by the framework to obtain a blank model before loadFromCursor fills it, so UserModel
   * needs a no-argument constructor.
   */
  @Override
  public final UserModel newInstance() {
    return new UserModel();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Looks up a column Property by name; after quoting, both "id" and "`id`" reach the same case,
   * while any name not in this table, including a differently cased one, falls through to the
   * exception.
   */
  @Override
  public final Property getProperty(String columnName) {
    // column names are matched in their backtick-quoted form
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // String switch compares with equals, so matching is exact and case-sensitive against the
    // backtick-quoted names.
    switch (columnName) {
      case "`id`":
        return id;
      case "`birthday`":
        return birthday;
      case "`height`":
        return height;
      case "`weight`":
        return weight;
      case "`phoneNumber`":
        return phoneNumber;
      case "`email`":
        return email;
      case "`deviceCode`":
        return deviceCode;
      case "`product`":
        return product;
      case "`areaCode`":
        return areaCode;
      case "`userName`":
        return userName;
      case "`lastName`":
        return lastName;
      case "`firstName`":
        return firstName;
      case "`avatar`":
        return avatar;
      case "`sex`":
        return sex;
      case "`nation`":
        return nation;
      case "`unit`":
        return unit;
      case "`heightBritish`":
        return heightBritish;
      case "`weightBritish`":
        return weightBritish;
      case "`bindId`":
        return bindId;
      case "`stepsPlan`":
        return stepsPlan;
      case "`sleepPlan`":
        return sleepPlan;
      case "`btCameraSwitch`":
        return btCameraSwitch;
      case "`caloriePlan`":
        return caloriePlan;
      case "`tempUnit`":
        return tempUnit;
      case "`lastPeriodStartTime`":
        return lastPeriodStartTime;
      case "`periodDuration`":
        return periodDuration;
      case "`periodStartInterval`":
        return periodStartInterval;
      case "`supportGoogleMap`":
        return supportGoogleMap;
      case "`highBloodPressure`":
        return highBloodPressure;
      case "`wrist`":
        return wrist;
      case "`wristBritish`":
        return wristBritish;
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  /**
   * Because of IF NOT EXISTS, running this against a database that already has the table leaves
   * its columns untouched, so columns added here later do not reach an existing table through this
   * query alone.
   */
  @Override
  public final String getCreationQuery() {
    // Java int fields are stored as INTEGER, strings as TEXT and the two float fields as REAL;
    // only id carries a constraint.
    return "CREATE TABLE IF NOT EXISTS `UserModel`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `birthday` TEXT, `height` INTEGER, `weight` INTEGER, `phoneNumber` TEXT," +
            " `email` TEXT, `deviceCode` TEXT, `product` TEXT, `areaCode` TEXT, `userName` TEXT, `lastName` TEXT, `firstName` TEXT, `avatar` TEXT, `sex` INTEGER, `nation` TEXT" +
            ", `unit` INTEGER, `heightBritish` INTEGER, `weightBritish` INTEGER, `bindId` TEXT, `stepsPlan` INTEGER, `sleepPlan` INTEGER, `btCameraSwitch` INTEGER, `caloriePlan` INTEGER, `tempUnit` INTEGER, `lastPeriodStartTime` TEXT, `periodDuration` TEXT, `periodStartInterval` TEXT," +
            " `supportGoogleMap` INTEGER, `highBloodPressure` INTEGER, `wrist` REAL, `wristBritish` REAL)";
  }

  /**
   * Binds the 30 non-key columns in the order of getInsertStatementQuery, shifted by start; with
   * start 0 birthday lands on placeholder 1 and wristBritish on 30, while bindToStatement passes 1
   * so they land on 2 and 31 after the id.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, UserModel model, int start) {
    // Nullable text fields use bindStringOrNull so a null field is written as SQL NULL; primitive
    // numeric fields have no null case and always bind a number.
    statement.bindStringOrNull(1 + start, model.birthday);
    statement.bindLong(2 + start, model.height);
    statement.bindLong(3 + start, model.weight);
    statement.bindStringOrNull(4 + start, model.phoneNumber);
    statement.bindStringOrNull(5 + start, model.email);
    statement.bindStringOrNull(6 + start, model.deviceCode);
    statement.bindStringOrNull(7 + start, model.product);
    statement.bindStringOrNull(8 + start, model.areaCode);
    statement.bindStringOrNull(9 + start, model.userName);
    statement.bindStringOrNull(10 + start, model.lastName);
    statement.bindStringOrNull(11 + start, model.firstName);
    statement.bindStringOrNull(12 + start, model.avatar);
    statement.bindLong(13 + start, model.sex);
    statement.bindStringOrNull(14 + start, model.nation);
    statement.bindLong(15 + start, model.unit);
    statement.bindLong(16 + start, model.heightBritish);
    statement.bindLong(17 + start, model.weightBritish);
    statement.bindStringOrNull(18 + start, model.bindId);
    statement.bindLong(19 + start, model.stepsPlan);
    statement.bindLong(20 + start, model.sleepPlan);
    statement.bindLong(21 + start, model.btCameraSwitch);
    statement.bindLong(22 + start, model.caloriePlan);
    statement.bindLong(23 + start, model.tempUnit);
    statement.bindStringOrNull(24 + start, model.lastPeriodStartTime);
    statement.bindStringOrNull(25 + start, model.periodDuration);
    statement.bindStringOrNull(26 + start, model.periodStartInterval);
    statement.bindLong(27 + start, model.supportGoogleMap);
    statement.bindLong(28 + start, model.highBloodPressure);
    // Float wrist values widen to double here, matching the REAL column type.
    statement.bindDouble(29 + start, model.wrist);
    statement.bindDouble(30 + start, model.wristBritish);
  }

  /**
   * Fills ContentValues for an insert without the id, letting SQLite assign it; the keys keep
   * backticks to match the quoted column names used elsewhere.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, UserModel model) {
    values.put("`birthday`", model.birthday);
    values.put("`height`", model.height);
    values.put("`weight`", model.weight);
    values.put("`phoneNumber`", model.phoneNumber);
    values.put("`email`", model.email);
    values.put("`deviceCode`", model.deviceCode);
    values.put("`product`", model.product);
    values.put("`areaCode`", model.areaCode);
    values.put("`userName`", model.userName);
    values.put("`lastName`", model.lastName);
    values.put("`firstName`", model.firstName);
    values.put("`avatar`", model.avatar);
    values.put("`sex`", model.sex);
    values.put("`nation`", model.nation);
    values.put("`unit`", model.unit);
    values.put("`heightBritish`", model.heightBritish);
    values.put("`weightBritish`", model.weightBritish);
    values.put("`bindId`", model.bindId);
    values.put("`stepsPlan`", model.stepsPlan);
    values.put("`sleepPlan`", model.sleepPlan);
    values.put("`btCameraSwitch`", model.btCameraSwitch);
    values.put("`caloriePlan`", model.caloriePlan);
    values.put("`tempUnit`", model.tempUnit);
    values.put("`lastPeriodStartTime`", model.lastPeriodStartTime);
    values.put("`periodDuration`", model.periodDuration);
    values.put("`periodStartInterval`", model.periodStartInterval);
    values.put("`supportGoogleMap`", model.supportGoogleMap);
    values.put("`highBloodPressure`", model.highBloodPressure);
    values.put("`wrist`", model.wrist);
    values.put("`wristBritish`", model.wristBritish);
  }

  /**
   * Same as bindToInsertValues but with the id added first, for writes where the existing key must
   * be kept.
   */
  @Override
  public final void bindToContentValues(ContentValues values, UserModel model) {
    // The long id is boxed and stored under the quoted key, so a model with id 0 still writes an
    // explicit 0 here.
    values.put("`id`", model.id);
    bindToInsertValues(values, model);
  }

  /**
   * Binds every column for getCompiledStatementQuery: id takes placeholder 1 and the offset of 1
   * shifts the remaining 30 columns to placeholders 2 to 31.
   */
  @Override
  public final void bindToStatement(DatabaseStatement statement, UserModel model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  /**
   * Binds 32 placeholders for getUpdateStatementQuery: 31 in the SET list, where id is rewritten
   * to its own value, then the id again for the WHERE clause.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, UserModel model) {
    // Positions here are absolute rather than offset, so they must be renumbered by hand whenever
    // the SET list in getUpdateStatementQuery changes.
    statement.bindLong(1, model.id);
    statement.bindStringOrNull(2, model.birthday);
    statement.bindLong(3, model.height);
    statement.bindLong(4, model.weight);
    statement.bindStringOrNull(5, model.phoneNumber);
    statement.bindStringOrNull(6, model.email);
    statement.bindStringOrNull(7, model.deviceCode);
    statement.bindStringOrNull(8, model.product);
    statement.bindStringOrNull(9, model.areaCode);
    statement.bindStringOrNull(10, model.userName);
    statement.bindStringOrNull(11, model.lastName);
    statement.bindStringOrNull(12, model.firstName);
    statement.bindStringOrNull(13, model.avatar);
    statement.bindLong(14, model.sex);
    statement.bindStringOrNull(15, model.nation);
    statement.bindLong(16, model.unit);
    statement.bindLong(17, model.heightBritish);
    statement.bindLong(18, model.weightBritish);
    statement.bindStringOrNull(19, model.bindId);
    statement.bindLong(20, model.stepsPlan);
    statement.bindLong(21, model.sleepPlan);
    statement.bindLong(22, model.btCameraSwitch);
    statement.bindLong(23, model.caloriePlan);
    statement.bindLong(24, model.tempUnit);
    statement.bindStringOrNull(25, model.lastPeriodStartTime);
    statement.bindStringOrNull(26, model.periodDuration);
    statement.bindStringOrNull(27, model.periodStartInterval);
    statement.bindLong(28, model.supportGoogleMap);
    statement.bindLong(29, model.highBloodPressure);
    statement.bindDouble(30, model.wrist);
    statement.bindDouble(31, model.wristBritish);
    // Placeholder 32 is the WHERE `id`=? condition that selects the row to update.
    statement.bindLong(32, model.id);
  }

  /**
   * Checks whether a row with this model's id is present in the database reached through the given
   * wrapper.
   */
  @Override
  public final boolean exists(UserModel model, DatabaseWrapper wrapper) {
    // The id check short-circuits, so a model with id 0 or negative returns false without running
    // a query; otherwise a SELECT COUNT filtered by the primary-key clause decides.
    return model.id > 0 && SQLite.selectCountOf()
            .from(UserModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  /**
   * Builds a WHERE group containing only id equals the model's id, since id is the sole primary
   * key.
   */
  @Override
  public final OperatorGroup getPrimaryConditionClause(UserModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  /**
   * Omits the id column so SQLite generates it; 30 column names pair with 30 placeholders, bound
   * by bindToInsertStatement with start 0.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `UserModel`(`birthday`,`height`,`weight`,`phoneNumber`,`email`,`deviceCode`,`product`,`areaCode`,`userName`" +
            ",`lastName`,`firstName`,`avatar`,`sex`,`nation`,`unit`,`heightBritish`,`weightBritish`,`bindId`,`stepsPlan`,`sleepPlan`,`btCameraSwitch`" +
            ",`caloriePlan`,`tempUnit`,`lastPeriodStartTime`," +
            "`periodDuration`,`periodStartInterval`,`supportGoogleMap`,`highBloodPressure`,`wrist`,`wristBritish`) VALUES (?,?,?,?,?,?,?,?,?" +
            ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Unlike getInsertStatementQuery this lists id too, giving 31 columns and 31 placeholders,
   * filled by bindToStatement.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `UserModel`(`id`,`birthday`,`height`,`weight`,`phoneNumber`,`email`,`deviceCode`,`product`,`areaCode`,`userName`,`lastName`,`firstName`,`avatar`,`sex`,`nation`,`unit`,`heightBritish`,`weightBritish`,`bindId`,`stepsPlan`,`sleepPlan`,`btCameraSwitch`" +
            ",`caloriePlan`,`tempUnit`,`lastPeriodStartTime`,`periodDuration`,`periodStartInterval`" +
            ",`supportGoogleMap`,`highBloodPressure`,`wrist`,`wristBritish`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Copies one cursor row into the given model by column name, so the cursor's column order does
   * not matter.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, UserModel model) {
    // The OrDefault readers fall back to a default value when the column is absent from the cursor
    // or holds NULL, so a partial projection still loads and leaves missing fields at defaults
    // rather than throwing.
    model.id = cursor.getLongOrDefault("id");
    model.birthday = cursor.getStringOrDefault("birthday");
    model.height = cursor.getIntOrDefault("height");
    model.weight = cursor.getIntOrDefault("weight");
    model.phoneNumber = cursor.getStringOrDefault("phoneNumber");
    model.email = cursor.getStringOrDefault("email");
    model.deviceCode = cursor.getStringOrDefault("deviceCode");
    model.product = cursor.getStringOrDefault("product");
    model.areaCode = cursor.getStringOrDefault("areaCode");
    model.userName = cursor.getStringOrDefault("userName");
    model.lastName = cursor.getStringOrDefault("lastName");
    model.firstName = cursor.getStringOrDefault("firstName");
    model.avatar = cursor.getStringOrDefault("avatar");
    model.sex = cursor.getIntOrDefault("sex");
    model.nation = cursor.getStringOrDefault("nation");
    model.unit = cursor.getIntOrDefault("unit");
    model.heightBritish = cursor.getIntOrDefault("heightBritish");
    model.weightBritish = cursor.getIntOrDefault("weightBritish");
    model.bindId = cursor.getStringOrDefault("bindId");
    model.stepsPlan = cursor.getIntOrDefault("stepsPlan");
    model.sleepPlan = cursor.getIntOrDefault("sleepPlan");
    model.btCameraSwitch = cursor.getIntOrDefault("btCameraSwitch");
    model.caloriePlan = cursor.getIntOrDefault("caloriePlan");
    model.tempUnit = cursor.getIntOrDefault("tempUnit");
    model.lastPeriodStartTime = cursor.getStringOrDefault("lastPeriodStartTime");
    model.periodDuration = cursor.getStringOrDefault("periodDuration");
    model.periodStartInterval = cursor.getStringOrDefault("periodStartInterval");
    model.supportGoogleMap = cursor.getIntOrDefault("supportGoogleMap");
    model.highBloodPressure = cursor.getIntOrDefault("highBloodPressure");
    // Float columns read back with getFloatOrDefault, narrowing the REAL value stored from the
    // widened double.
    model.wrist = cursor.getFloatOrDefault("wrist");
    model.wristBritish = cursor.getFloatOrDefault("wristBritish");
  }

  /**
   * Deletes by primary key only; the single placeholder takes the model's id.
   */
  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `UserModel` WHERE `id`=?";
  }

  /**
   * Rewrites every column, including id, for the row matched by id; see bindToUpdateStatement for
   * how the 32 placeholders are filled.
   */
  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `UserModel` SET `id`=?,`birthday`=?,`height`=?,`weight`=?,`phoneNumber`=?,`email`=?,`deviceCode`=?,`product`=?,`areaCode`=?,`userName`=?,`lastName`=?,`firstName`=?,`avatar`=?,`sex`=?,`nation`=?,`unit`=?,`heightBritish`=?,`weightBritish`=?,`bindId`=?,`stepsPlan`=?,`sleepPlan`=?,`btCameraSwitch`=?,`caloriePlan`=?,`tempUnit`=?,`lastPeriodStartTime`=?,`periodDuration`=?,`periodStartInterval`=?,`supportGoogleMap`=?,`highBloodPressure`=?,`wrist`=?,`wristBritish`=? WHERE `id`=?";
  }

  /**
   * Called with the row id SQLite generated for an insert, so the in-memory model matches the
   * stored row.
   */
  @Override
  public final void updateAutoIncrement(UserModel model, Number id) {
    // longValue accepts any Number type the framework supplies for the new id.
    model.id = id.longValue();
  }

  /**
   * Boxes the primitive id, so an unsaved model reports 0 rather than null.
   */
  @Override
  public final Number getAutoIncrementingId(UserModel model) {
    return model.id;
  }

  /**
   * Each call returns a new saver; AutoIncrementModelSaver uses getAutoIncrementingId and
   * updateAutoIncrement to choose the insert form and write back the generated id.
   */
  @Override
  public final ModelSaver<UserModel> createSingleModelSaver() {
    return new AutoIncrementModelSaver<UserModel>();
  }
}
