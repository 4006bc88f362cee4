/*
 * Moves AppointmentDetailsEntity objects to and from the `AppointmentDetails` SQLite table for
 * DBFlow. Writes go either through ContentValues keyed by each column's cursor key, or through a
 * prepared statement whose sixteen placeholders are bound by position. Reads copy each cursor
 * column back into the entity's fields. Both write paths bind all sixteen columns in the same
 * order as the creation and insert queries, converting reservedOnly through the Boolean type
 * converter and writing canReschedule as 1 or 0. Row identity rests on appointmentGUID alone.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * This is generated code. Please do not modify
 */
public final class AppointmentDetailsEntity_Adapter extends ModelAdapter<AppointmentDetailsEntity> {
  public AppointmentDetailsEntity_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<AppointmentDetailsEntity> getModelClass() {
    return AppointmentDetailsEntity.class;
  }

  /**
   * Fills values for all sixteen columns. A null field is written with putNull rather than
   * skipped, so an update built from these values clears that column instead of keeping its old
   * contents.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, AppointmentDetailsEntity model) {
    if (model.appointmentGUID != null) {
      values.put(AppointmentDetailsEntity_Table.appointmentGUID.getCursorKey(), model.appointmentGUID);
    } else {
      values.putNull(AppointmentDetailsEntity_Table.appointmentGUID.getCursorKey());
    }
    if (model.donationSiteGUID != null) {
      values.put(AppointmentDetailsEntity_Table.donationSiteGUID.getCursorKey(), model.donationSiteGUID);
    } else {
      values.putNull(AppointmentDetailsEntity_Table.donationSiteGUID.getCursorKey());
    }
    if (model.donationSiteId != null) {
      values.put(AppointmentDetailsEntity_Table.donationSiteId.getCursorKey(), model.donationSiteId);
    } else {
      values.putNull(AppointmentDetailsEntity_Table.donationSiteId.getCursorKey());
    }
    if (model.appointmentDateTime != null) {
      values.put(AppointmentDetailsEntity_Table.appointmentDateTime.getCursorKey(), model.appointmentDateTime);
    } else {
      values.putNull(AppointmentDetailsEntity_Table.appointmentDateTime.getCursorKey());
    }
    if (model.donationSiteName != null) {
      values.put(AppointmentDetailsEntity_Table.donationSiteName.getCursorKey(), model.donationSiteName);
    } else {
      values.putNull(AppointmentDetailsEntity_Table.donationSiteName.getCursorKey());
    }
    if (model.typeOfSite != null) {
      values.put(AppointmentDetailsEntity_Table.typeOfSite.getCursorKey(), model.typeOfSite);
    } else {
      values.putNull(AppointmentDetailsEntity_Table.typeOfSite.getCursorKey());
    }
    if (model.addressLine1 != null) {
      values.put(AppointmentDetailsEntity_Table.addressLine1.getCursorKey(), model.addressLine1);
    } else {
      values.putNull(AppointmentDetailsEntity_Table.addressLine1.getCursorKey());
    }
    if (model.addressLine2 != null) {
      values.put(AppointmentDetailsEntity_Table.addressLine2.getCursorKey(), model.addressLine2);
    } else {
      values.putNull(AppointmentDetailsEntity_Table.addressLine2.getCursorKey());
    }
    if (model.suburb != null) {
      values.put(AppointmentDetailsEntity_Table.suburb.getCursorKey(), model.suburb);
    } else {
      values.putNull(AppointmentDetailsEntity_Table.suburb.getCursorKey());
    }
    if (model.city != null) {
      values.put(AppointmentDetailsEntity_Table.city.getCursorKey(), model.city);
    } else {
      values.putNull(AppointmentDetailsEntity_Table.city.getCursorKey());
    }
    if (model.donationType != null) {
      values.put(AppointmentDetailsEntity_Table.donationType.getCursorKey(), model.donationType);
    } else {
      values.putNull(AppointmentDetailsEntity_Table.donationType.getCursorKey());
    }
    // The conversion runs first and the null check comes after, so a null field becomes SQL NULL.
    // The converter's result is cast to Integer, so it has to return one.
    Integer refreshReservedOnly = null;
    if (model.reservedOnly != null) {
      refreshReservedOnly = ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.reservedOnly));
    }
    if (refreshReservedOnly != null) {
      values.put(AppointmentDetailsEntity_Table.reservedOnly.getCursorKey(), refreshReservedOnly);
    } else {
      values.putNull(AppointmentDetailsEntity_Table.reservedOnly.getCursorKey());
    }
    if (model.phoneNumber != null) {
      values.put(AppointmentDetailsEntity_Table.phoneNumber.getCursorKey(), model.phoneNumber);
    } else {
      values.putNull(AppointmentDetailsEntity_Table.phoneNumber.getCursorKey());
    }
    if (model.latitude != null) {
      values.put(AppointmentDetailsEntity_Table.latitude.getCursorKey(), model.latitude);
    } else {
      values.putNull(AppointmentDetailsEntity_Table.latitude.getCursorKey());
    }
    if (model.longitude != null) {
      values.put(AppointmentDetailsEntity_Table.longitude.getCursorKey(), model.longitude);
    } else {
      values.putNull(AppointmentDetailsEntity_Table.longitude.getCursorKey());
    }
    // canReschedule is primitive, so it always gets a value: true is stored as 1, false as 0.
    values.put(AppointmentDetailsEntity_Table.canReschedule.getCursorKey(), model.canReschedule ? 1 : 0);
  }

  /**
   * Update values are the insert values, so an update rewrites every column, including the primary
   * key appointmentGUID.
   */
  @Override
  public final void bindToContentValues(ContentValues values, AppointmentDetailsEntity model) {
    bindToInsertValues(values, model);
  }

  /**
   * Binds by position: column n of getInsertStatementQuery goes to index start + n, and statement
   * indexes count from 1. With start 0, appointmentGUID goes to 1 and canReschedule to 16. Adding
   * or reordering a column means changing this method and the query string together.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, AppointmentDetailsEntity model, int start) {
    if (model.appointmentGUID != null) {
      sqLiteStatement.bindString(start + 1, model.appointmentGUID);
    } else {
      sqLiteStatement.bindNull(start + 1);
    }
    if (model.donationSiteGUID != null) {
      sqLiteStatement.bindString(start + 2, model.donationSiteGUID);
    } else {
      sqLiteStatement.bindNull(start + 2);
    }
    // The Integer is bound as a long. A null id reaches the bindNull branch, and the insert then
    // fails on the column's NOT NULL constraint.
    if (model.donationSiteId != null) {
      sqLiteStatement.bindLong(start + 3, model.donationSiteId);
    } else {
      sqLiteStatement.bindNull(start + 3);
    }
    if (model.appointmentDateTime != null) {
      sqLiteStatement.bindString(start + 4, model.appointmentDateTime);
    } else {
      sqLiteStatement.bindNull(start + 4);
    }
    if (model.donationSiteName != null) {
      sqLiteStatement.bindString(start + 5, model.donationSiteName);
    } else {
      sqLiteStatement.bindNull(start + 5);
    }
    if (model.typeOfSite != null) {
      sqLiteStatement.bindString(start + 6, model.typeOfSite);
    } else {
      sqLiteStatement.bindNull(start + 6);
    }
    if (model.addressLine1 != null) {
      sqLiteStatement.bindString(start + 7, model.addressLine1);
    } else {
      sqLiteStatement.bindNull(start + 7);
    }
    if (model.addressLine2 != null) {
      sqLiteStatement.bindString(start + 8, model.addressLine2);
    } else {
      sqLiteStatement.bindNull(start + 8);
    }
    if (model.suburb != null) {
      sqLiteStatement.bindString(start + 9, model.suburb);
    } else {
      sqLiteStatement.bindNull(start + 9);
    }
    if (model.city != null) {
      sqLiteStatement.bindString(start + 10, model.city);
    } else {
      sqLiteStatement.bindNull(start + 10);
    }
    if (model.donationType != null) {
      sqLiteStatement.bindString(start + 11, model.donationType);
    } else {
      sqLiteStatement.bindNull(start + 11);
    }
    // Same conversion as in bindToInsertValues, so both write paths store reservedOnly the same
    // way.
    Integer refreshReservedOnly = null;
    if (model.reservedOnly != null) {
      refreshReservedOnly = ((Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.reservedOnly));
    }
    if (refreshReservedOnly != null) {
      sqLiteStatement.bindLong(start + 12, refreshReservedOnly);
    } else {
      sqLiteStatement.bindNull(start + 12);
    }
    if (model.phoneNumber != null) {
      sqLiteStatement.bindString(start + 13, model.phoneNumber);
    } else {
      sqLiteStatement.bindNull(start + 13);
    }
    if (model.latitude != null) {
      sqLiteStatement.bindDouble(start + 14, model.latitude);
    } else {
      sqLiteStatement.bindNull(start + 14);
    }
    if (model.longitude != null) {
      sqLiteStatement.bindDouble(start + 15, model.longitude);
    } else {
      sqLiteStatement.bindNull(start + 15);
    }
    // Written as 1L or 0L, matching the 1 or 0 in bindToInsertValues, so loadFromCursor reads
    // either path back the same way.
    sqLiteStatement.bindLong(start + 16, model.canReschedule ? 1L : 0L);
  }

  /**
   * Looks up each column by name rather than by position, so a cursor holding only some columns
   * still loads. A column that is absent (index -1) or NULL sets the field to null, overwriting
   * whatever the passed-in model held before.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, AppointmentDetailsEntity model) {
    int index_appointmentGUID = cursor.getColumnIndex("appointmentGUID");
    if (index_appointmentGUID != -1 && !cursor.isNull(index_appointmentGUID)) {
      model.appointmentGUID = cursor.getString(index_appointmentGUID);
    } else {
      model.appointmentGUID = null;
    }
    int index_donationSiteGUID = cursor.getColumnIndex("donationSiteGUID");
    if (index_donationSiteGUID != -1 && !cursor.isNull(index_donationSiteGUID)) {
      model.donationSiteGUID = cursor.getString(index_donationSiteGUID);
    } else {
      model.donationSiteGUID = null;
    }
    int index_donationSiteId = cursor.getColumnIndex("donationSiteId");
    if (index_donationSiteId != -1 && !cursor.isNull(index_donationSiteId)) {
      model.donationSiteId = cursor.getInt(index_donationSiteId);
    } else {
      model.donationSiteId = null;
    }
    int index_appointmentDateTime = cursor.getColumnIndex("appointmentDateTime");
    if (index_appointmentDateTime != -1 && !cursor.isNull(index_appointmentDateTime)) {
      model.appointmentDateTime = cursor.getString(index_appointmentDateTime);
    } else {
      model.appointmentDateTime = null;
    }
    int index_donationSiteName = cursor.getColumnIndex("donationSiteName");
    if (index_donationSiteName != -1 && !cursor.isNull(index_donationSiteName)) {
      model.donationSiteName = cursor.getString(index_donationSiteName);
    } else {
      model.donationSiteName = null;
    }
    int index_typeOfSite = cursor.getColumnIndex("typeOfSite");
    if (index_typeOfSite != -1 && !cursor.isNull(index_typeOfSite)) {
      model.typeOfSite = cursor.getString(index_typeOfSite);
    } else {
      model.typeOfSite = null;
    }
    int index_addressLine1 = cursor.getColumnIndex("addressLine1");
    if (index_addressLine1 != -1 && !cursor.isNull(index_addressLine1)) {
      model.addressLine1 = cursor.getString(index_addressLine1);
    } else {
      model.addressLine1 = null;
    }
    int index_addressLine2 = cursor.getColumnIndex("addressLine2");
    if (index_addressLine2 != -1 && !cursor.isNull(index_addressLine2)) {
      model.addressLine2 = cursor.getString(index_addressLine2);
    } else {
      model.addressLine2 = null;
    }
    int index_suburb = cursor.getColumnIndex("suburb");
    if (index_suburb != -1 && !cursor.isNull(index_suburb)) {
      model.suburb = cursor.getString(index_suburb);
    } else {
      model.suburb = null;
    }
    int index_city = cursor.getColumnIndex("city");
    if (index_city != -1 && !cursor.isNull(index_city)) {
      model.city = cursor.getString(index_city);
    } else {
      model.city = null;
    }
    int index_donationType = cursor.getColumnIndex("donationType");
    if (index_donationType != -1 && !cursor.isNull(index_donationType)) {
      model.donationType = cursor.getString(index_donationType);
    } else {
      model.donationType = null;
    }
    // Reads the stored integer and asks the Boolean type converter to turn it back into a Boolean,
    // the reverse of both write paths.
    int index_reservedOnly = cursor.getColumnIndex("reservedOnly");
    if (index_reservedOnly != -1 && !cursor.isNull(index_reservedOnly)) {
      model.reservedOnly = ((Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_reservedOnly)));
    } else {
      model.reservedOnly = null;
    }
    int index_phoneNumber = cursor.getColumnIndex("phoneNumber");
    if (index_phoneNumber != -1 && !cursor.isNull(index_phoneNumber)) {
      model.phoneNumber = cursor.getString(index_phoneNumber);
    } else {
      model.phoneNumber = null;
    }
    int index_latitude = cursor.getColumnIndex("latitude");
    if (index_latitude != -1 && !cursor.isNull(index_latitude)) {
      model.latitude = cursor.getDouble(index_latitude);
    } else {
      model.latitude = null;
    }
    int index_longitude = cursor.getColumnIndex("longitude");
    if (index_longitude != -1 && !cursor.isNull(index_longitude)) {
      model.longitude = cursor.getDouble(index_longitude);
    } else {
      model.longitude = null;
    }
    // Only a stored 1 reads as true. A 0, any other number such as 2, a NULL or a missing column
    // all give false, because the primitive field cannot hold null.
    int index_canReschedule = cursor.getColumnIndex("canReschedule");
    if (index_canReschedule != -1 && !cursor.isNull(index_canReschedule)) {
      model.canReschedule = cursor.getInt(index_canReschedule) == 1;
    } else {
      model.canReschedule = false;
    }
  }

  /**
   * Runs a COUNT query limited by the primary-key clause and reports true when at least one row
   * matches.
   */
  @Override
  public final boolean exists(AppointmentDetailsEntity model, DatabaseWrapper wrapper) {
    return new Select(Method.count()).from(AppointmentDetailsEntity.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  /**
   * Identity is appointmentGUID alone: two entities with the same GUID but different other fields
   * address the same row.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(AppointmentDetailsEntity model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(AppointmentDetailsEntity_Table.appointmentGUID.eq(model.appointmentGUID));
    return clause;
  }

  @Override
  public final AppointmentDetailsEntity newInstance() {
    return new AppointmentDetailsEntity();
  }

  /**
   * donationSiteGUID and donationSiteId are NOT NULL, so a model with either one null cannot be
   * inserted. Both boolean fields are INTEGER columns and the coordinates are REAL.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `AppointmentDetails`(`appointmentGUID` TEXT,`donationSiteGUID` TEXT NOT NULL,`donationSiteId` INTEGER NOT NULL,`appointmentDateTime` TEXT,`donationSiteName` TEXT,`typeOfSite` TEXT,`addressLine1` TEXT,`addressLine2` TEXT,`suburb` TEXT,`city` TEXT,`donationType` TEXT,`reservedOnly` INTEGER,`phoneNumber` TEXT,`latitude` REAL,`longitude` REAL,`canReschedule` INTEGER, PRIMARY KEY(`appointmentGUID`));";
  }

  /**
   * The column order here is the order bindToInsertStatement binds in: sixteen columns for sixteen
   * placeholders.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `AppointmentDetails`(`appointmentGUID`,`donationSiteGUID`,`donationSiteId`,`appointmentDateTime`,`donationSiteName`,`typeOfSite`,`addressLine1`,`addressLine2`,`suburb`,`city`,`donationType`,`reservedOnly`,`phoneNumber`,`latitude`,`longitude`,`canReschedule`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Returned wrapped in backticks, the same quoting the creation and insert queries use.
   */
  @Override
  public final String getTableName() {
    return "`AppointmentDetails`";
  }
}
