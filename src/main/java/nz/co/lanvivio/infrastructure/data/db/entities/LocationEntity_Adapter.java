/*
 * Maps LocationEntity objects to and from the LocationEntities SQLite table for DBFlow. It copies
 * the fourteen fields into ContentValues or into a prepared insert statement, reads them back from
 * a cursor, and builds the siteGUID key condition used to check whether a row exists. Column keys
 * come from LocationEntity_Table, and the positions bound in the insert statement must follow the
 * column order of getInsertStatementQuery. Saving or deleting a location also saves or deletes
 * each entry returned by getAvailableDateList, and those entries are handled before the location
 * row itself.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class LocationEntity_Adapter extends ModelAdapter<LocationEntity> {
  public LocationEntity_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LocationEntity> getModelClass() {
    return LocationEntity.class;
  }

  /**
   * Each nullable field is written as an explicit NULL rather than left out, so an update built
   * from these values clears a column whose field is now null. Every key comes from the matching
   * property's cursor key.
   */
  public final void bindToInsertValues(ContentValues values, LocationEntity model) {
    if (model.siteGUID != null) {
      values.put(LocationEntity_Table.siteGUID.getCursorKey(), model.siteGUID);
    } else {
      values.putNull(LocationEntity_Table.siteGUID.getCursorKey());
    }
    if (model.siteCode != null) {
      values.put(LocationEntity_Table.siteCode.getCursorKey(), model.siteCode);
    } else {
      values.putNull(LocationEntity_Table.siteCode.getCursorKey());
    }
    if (model.siteName != null) {
      values.put(LocationEntity_Table.siteName.getCursorKey(), model.siteName);
    } else {
      values.putNull(LocationEntity_Table.siteName.getCursorKey());
    }
    if (model.city != null) {
      values.put(LocationEntity_Table.city.getCursorKey(), model.city);
    } else {
      values.putNull(LocationEntity_Table.city.getCursorKey());
    }
    if (model.postCode != null) {
      values.put(LocationEntity_Table.postCode.getCursorKey(), model.postCode);
    } else {
      values.putNull(LocationEntity_Table.postCode.getCursorKey());
    }
    if (model.address1 != null) {
      values.put(LocationEntity_Table.address1.getCursorKey(), model.address1);
    } else {
      values.putNull(LocationEntity_Table.address1.getCursorKey());
    }
    if (model.address2 != null) {
      values.put(LocationEntity_Table.address2.getCursorKey(), model.address2);
    } else {
      values.putNull(LocationEntity_Table.address2.getCursorKey());
    }
    if (model.suburb != null) {
      values.put(LocationEntity_Table.suburb.getCursorKey(), model.suburb);
    } else {
      values.putNull(LocationEntity_Table.suburb.getCursorKey());
    }
    if (model.region != null) {
      values.put(LocationEntity_Table.region.getCursorKey(), model.region);
    } else {
      values.putNull(LocationEntity_Table.region.getCursorKey());
    }
    if (model.regionOrder != null) {
      values.put(LocationEntity_Table.regionOrder.getCursorKey(), model.regionOrder);
    } else {
      values.putNull(LocationEntity_Table.regionOrder.getCursorKey());
    }
    // latitude and longitude are primitive doubles, so they are always written; a coordinate that
    // was never set is stored as 0.0, not NULL.
    values.put(LocationEntity_Table.latitude.getCursorKey(), model.latitude);
    values.put(LocationEntity_Table.longitude.getCursorKey(), model.longitude);
    if (model.typeOfSite != null) {
      values.put(LocationEntity_Table.typeOfSite.getCursorKey(), model.typeOfSite);
    } else {
      values.putNull(LocationEntity_Table.typeOfSite.getCursorKey());
    }
    if (model.bloodDonationType != null) {
      values.put(LocationEntity_Table.bloodDonationType.getCursorKey(), model.bloodDonationType);
    } else {
      values.putNull(LocationEntity_Table.bloodDonationType.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, LocationEntity model) {
    // Updates reuse the insert mapping, so they write all fourteen columns, siteGUID included.
    bindToInsertValues(values, model);
  }

  /**
   * Binds by position to the ? placeholders of getInsertStatementQuery: each field goes at its
   * column number plus start. For example, with start 0, siteGUID binds at 1, latitude at 11 and
   * bloodDonationType at 14. Reordering this list without the query's column list would put values
   * into the wrong columns.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, LocationEntity model,
      int start) {
    if (model.siteGUID != null) {
      statement.bindString(1 + start, model.siteGUID);
    } else {
      statement.bindNull(1 + start);
    }
    if (model.siteCode != null) {
      statement.bindString(2 + start, model.siteCode);
    } else {
      statement.bindNull(2 + start);
    }
    if (model.siteName != null) {
      statement.bindString(3 + start, model.siteName);
    } else {
      statement.bindNull(3 + start);
    }
    if (model.city != null) {
      statement.bindString(4 + start, model.city);
    } else {
      statement.bindNull(4 + start);
    }
    if (model.postCode != null) {
      statement.bindString(5 + start, model.postCode);
    } else {
      statement.bindNull(5 + start);
    }
    if (model.address1 != null) {
      statement.bindString(6 + start, model.address1);
    } else {
      statement.bindNull(6 + start);
    }
    if (model.address2 != null) {
      statement.bindString(7 + start, model.address2);
    } else {
      statement.bindNull(7 + start);
    }
    if (model.suburb != null) {
      statement.bindString(8 + start, model.suburb);
    } else {
      statement.bindNull(8 + start);
    }
    if (model.region != null) {
      statement.bindString(9 + start, model.region);
    } else {
      statement.bindNull(9 + start);
    }
    if (model.regionOrder != null) {
      // The Integer is unboxed and widened to a long for bindLong, which matches the INTEGER
      // column.
      statement.bindLong(10 + start, model.regionOrder);
    } else {
      statement.bindNull(10 + start);
    }
    statement.bindDouble(11 + start, model.latitude);
    statement.bindDouble(12 + start, model.longitude);
    if (model.typeOfSite != null) {
      statement.bindString(13 + start, model.typeOfSite);
    } else {
      statement.bindNull(13 + start);
    }
    if (model.bloodDonationType != null) {
      statement.bindString(14 + start, model.bloodDonationType);
    } else {
      statement.bindNull(14 + start);
    }
  }

  /**
   * Looks up each column by name, so the cursor may hold the columns in any order, or only some of
   * them. A column that is absent (index -1) or holds SQL NULL sets the field to null, or to 0 for
   * the two coordinates.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, LocationEntity model) {
    int index_siteGUID = cursor.getColumnIndex("siteGUID");
    if (index_siteGUID != -1 && !cursor.isNull(index_siteGUID)) {
      model.siteGUID = cursor.getString(index_siteGUID);
    } else {
      model.siteGUID = null;
    }
    int index_siteCode = cursor.getColumnIndex("siteCode");
    if (index_siteCode != -1 && !cursor.isNull(index_siteCode)) {
      model.siteCode = cursor.getString(index_siteCode);
    } else {
      model.siteCode = null;
    }
    int index_siteName = cursor.getColumnIndex("siteName");
    if (index_siteName != -1 && !cursor.isNull(index_siteName)) {
      model.siteName = cursor.getString(index_siteName);
    } else {
      model.siteName = null;
    }
    int index_city = cursor.getColumnIndex("city");
    if (index_city != -1 && !cursor.isNull(index_city)) {
      model.city = cursor.getString(index_city);
    } else {
      model.city = null;
    }
    int index_postCode = cursor.getColumnIndex("postCode");
    if (index_postCode != -1 && !cursor.isNull(index_postCode)) {
      model.postCode = cursor.getString(index_postCode);
    } else {
      model.postCode = null;
    }
    int index_address1 = cursor.getColumnIndex("address1");
    if (index_address1 != -1 && !cursor.isNull(index_address1)) {
      model.address1 = cursor.getString(index_address1);
    } else {
      model.address1 = null;
    }
    int index_address2 = cursor.getColumnIndex("address2");
    if (index_address2 != -1 && !cursor.isNull(index_address2)) {
      model.address2 = cursor.getString(index_address2);
    } else {
      model.address2 = null;
    }
    int index_suburb = cursor.getColumnIndex("suburb");
    if (index_suburb != -1 && !cursor.isNull(index_suburb)) {
      model.suburb = cursor.getString(index_suburb);
    } else {
      model.suburb = null;
    }
    int index_region = cursor.getColumnIndex("region");
    if (index_region != -1 && !cursor.isNull(index_region)) {
      model.region = cursor.getString(index_region);
    } else {
      model.region = null;
    }
    int index_regionOrder = cursor.getColumnIndex("regionOrder");
    if (index_regionOrder != -1 && !cursor.isNull(index_regionOrder)) {
      // Reads the INTEGER column as a 32-bit int, the same width the Integer field holds.
      model.regionOrder = cursor.getInt(index_regionOrder);
    } else {
      model.regionOrder = null;
    }
    int index_latitude = cursor.getColumnIndex("latitude");
    if (index_latitude != -1 && !cursor.isNull(index_latitude)) {
      model.latitude = cursor.getDouble(index_latitude);
    } else {
      // A NULL or absent latitude becomes 0 and can't be told apart from a stored 0.0; longitude
      // below is handled the same way.
      model.latitude = 0;
    }
    int index_longitude = cursor.getColumnIndex("longitude");
    if (index_longitude != -1 && !cursor.isNull(index_longitude)) {
      model.longitude = cursor.getDouble(index_longitude);
    } else {
      model.longitude = 0;
    }
    int index_typeOfSite = cursor.getColumnIndex("typeOfSite");
    if (index_typeOfSite != -1 && !cursor.isNull(index_typeOfSite)) {
      model.typeOfSite = cursor.getString(index_typeOfSite);
    } else {
      model.typeOfSite = null;
    }
    int index_bloodDonationType = cursor.getColumnIndex("bloodDonationType");
    if (index_bloodDonationType != -1 && !cursor.isNull(index_bloodDonationType)) {
      model.bloodDonationType = cursor.getString(index_bloodDonationType);
    } else {
      model.bloodDonationType = null;
    }
    // This runs only after every column has been copied into the model, and its return value is
    // not kept.
    model.getAvailableDateList();
  }

  @Override
  public final boolean exists(LocationEntity model, DatabaseWrapper wrapper) {
    // Counts the rows whose siteGUID equals the model's and returns true for one or more. For a
    // non-null siteGUID, the PRIMARY KEY keeps the count at 0 or 1.
    return new Select(Method.count()).from(LocationEntity.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(LocationEntity model) {
    // The condition holds siteGUID alone, which matches the PRIMARY KEY declared in
    // getCreationQuery.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(LocationEntity_Table.siteGUID.eq(model.siteGUID));
    return clause;
  }

  @Override
  public final void delete(LocationEntity model) {
    // Each child entry is deleted before the location row. The null check lets a location with no
    // list be deleted on its own.
    if (model.getAvailableDateList() != null) {
      for (BaseModel availableDateEntity : model.getAvailableDateList()) {
        availableDateEntity.delete();
      }
    }
    // Drops the model's reference to the entries it just deleted before the location row goes.
    model.availableDateEntityList = null;
    super.delete(model);
  }

  @Override
  public final void save(LocationEntity model) {
    // Each child entry is saved before the location row. A null list goes straight to saving the
    // location.
    if (model.getAvailableDateList() != null) {
      for (BaseModel availableDateEntity : model.getAvailableDateList()) {
        availableDateEntity.save();
      }
    }
    super.save(model);
  }

  @Override
  public final LocationEntity newInstance() {
    return new LocationEntity();
  }

  @Override
  public final String getCreationQuery() {
    // siteGUID is a TEXT primary key, regionOrder is INTEGER and the coordinates are REAL, which
    // match bindLong, bindDouble and the cursor getters used above.
    return "CREATE TABLE IF NOT EXISTS `LocationEntities`(`siteGUID` TEXT,`siteCode` TEXT,`siteName` TEXT,`city` TEXT,`postCode` TEXT,`address1` TEXT,`address2` TEXT,`suburb` TEXT,`region` TEXT,`regionOrder` INTEGER,`latitude` REAL,`longitude` REAL,`typeOfSite` TEXT,`bloodDonationType` TEXT, PRIMARY KEY(`siteGUID`));";
  }

  @Override
  public final String getInsertStatementQuery() {
    // This column order fixes placeholder positions 1 to 14, which bindToInsertStatement fills.
    return "INSERT INTO `LocationEntities`(`siteGUID`,`siteCode`,`siteName`,`city`,`postCode`,`address1`,`address2`,`suburb`,`region`,`regionOrder`,`latitude`,`longitude`,`typeOfSite`,`bloodDonationType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    // The name is wrapped in backticks, just as in the creation and insert queries.
    return "`LocationEntities`";
  }
}
