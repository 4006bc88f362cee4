/*
 * Does the same column mapping as LocationEntity_Adapter, but takes values from a ModelContainer,
 * a holder keyed by column name, instead of from LocationEntity fields. The constructor records
 * each of the fourteen column names with its Java type in columnMap. The bind methods then fetch
 * values by those names through typed getters and write them into ContentValues or into the
 * placeholders of the insert statement. The key condition uses the container's siteGUID value, so
 * exists can check for a row without building an entity.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class LocationEntity_Container extends ModelContainerAdapter<LocationEntity> {
  public LocationEntity_Container(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // Each entry pairs a column name with the Java type of its value: String for text columns,
    // boxed Integer for the nullable regionOrder, and primitive double for the two coordinates.
    columnMap.put("siteGUID", String.class);
    columnMap.put("siteCode", String.class);
    columnMap.put("siteName", String.class);
    columnMap.put("city", String.class);
    columnMap.put("postCode", String.class);
    columnMap.put("address1", String.class);
    columnMap.put("address2", String.class);
    columnMap.put("suburb", String.class);
    columnMap.put("region", String.class);
    columnMap.put("regionOrder", Integer.class);
    columnMap.put("latitude", double.class);
    columnMap.put("longitude", double.class);
    columnMap.put("typeOfSite", String.class);
    columnMap.put("bloodDonationType", String.class);
  }

  @Override
  public final Class<LocationEntity> getModelClass() {
    return LocationEntity.class;
  }

  /**
   * Names passed to the getters must match the columnMap keys exactly. A text or integer value
   * that comes back null is stored as an explicit NULL, so an update clears that column.
   */
  public final void bindToInsertValues(ContentValues values,
      ModelContainer<LocationEntity, ?> model) {
    String siteGUIDValue = model.getStringValue("siteGUID");
    if (siteGUIDValue != null) {
      values.put(LocationEntity_Table.siteGUID.getCursorKey(), siteGUIDValue);
    } else {
      values.putNull(LocationEntity_Table.siteGUID.getCursorKey());
    }
    String siteCodeValue = model.getStringValue("siteCode");
    if (siteCodeValue != null) {
      values.put(LocationEntity_Table.siteCode.getCursorKey(), siteCodeValue);
    } else {
      values.putNull(LocationEntity_Table.siteCode.getCursorKey());
    }
    String siteNameValue = model.getStringValue("siteName");
    if (siteNameValue != null) {
      values.put(LocationEntity_Table.siteName.getCursorKey(), siteNameValue);
    } else {
      values.putNull(LocationEntity_Table.siteName.getCursorKey());
    }
    String cityValue = model.getStringValue("city");
    if (cityValue != null) {
      values.put(LocationEntity_Table.city.getCursorKey(), cityValue);
    } else {
      values.putNull(LocationEntity_Table.city.getCursorKey());
    }
    String postCodeValue = model.getStringValue("postCode");
    if (postCodeValue != null) {
      values.put(LocationEntity_Table.postCode.getCursorKey(), postCodeValue);
    } else {
      values.putNull(LocationEntity_Table.postCode.getCursorKey());
    }
    String address1Value = model.getStringValue("address1");
    if (address1Value != null) {
      values.put(LocationEntity_Table.address1.getCursorKey(), address1Value);
    } else {
      values.putNull(LocationEntity_Table.address1.getCursorKey());
    }
    String address2Value = model.getStringValue("address2");
    if (address2Value != null) {
      values.put(LocationEntity_Table.address2.getCursorKey(), address2Value);
    } else {
      values.putNull(LocationEntity_Table.address2.getCursorKey());
    }
    String suburbValue = model.getStringValue("suburb");
    if (suburbValue != null) {
      values.put(LocationEntity_Table.suburb.getCursorKey(), suburbValue);
    } else {
      values.putNull(LocationEntity_Table.suburb.getCursorKey());
    }
    String regionValue = model.getStringValue("region");
    if (regionValue != null) {
      values.put(LocationEntity_Table.region.getCursorKey(), regionValue);
    } else {
      values.putNull(LocationEntity_Table.region.getCursorKey());
    }
    Integer regionOrderValue = model.getIntegerValue("regionOrder");
    if (regionOrderValue != null) {
      values.put(LocationEntity_Table.regionOrder.getCursorKey(), regionOrderValue);
    } else {
      values.putNull(LocationEntity_Table.regionOrder.getCursorKey());
    }
    // The coordinates are put with no null branch, since columnMap declares them as primitive
    // double.
    values.put(LocationEntity_Table.latitude.getCursorKey(), model.getDbleValue("latitude"));
    values.put(LocationEntity_Table.longitude.getCursorKey(), model.getDbleValue("longitude"));
    String typeOfSiteValue = model.getStringValue("typeOfSite");
    if (typeOfSiteValue != null) {
      values.put(LocationEntity_Table.typeOfSite.getCursorKey(), typeOfSiteValue);
    } else {
      values.putNull(LocationEntity_Table.typeOfSite.getCursorKey());
    }
    String bloodDonationTypeValue = model.getStringValue("bloodDonationType");
    if (bloodDonationTypeValue != null) {
      values.put(LocationEntity_Table.bloodDonationType.getCursorKey(), bloodDonationTypeValue);
    } else {
      values.putNull(LocationEntity_Table.bloodDonationType.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values,
      ModelContainer<LocationEntity, ?> model) {
    // Updates reuse the insert mapping, so every column is written, the siteGUID key included.
    bindToInsertValues(values, model);
  }

  /**
   * The positions are the same as in LocationEntity_Adapter: column number plus start. With start
   * 0, regionOrder binds at 10 and longitude at 12, matching the shared insert query.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      ModelContainer<LocationEntity, ?> model, int start) {
    String siteGUIDValue = model.getStringValue("siteGUID");
    if (siteGUIDValue != null) {
      statement.bindString(1 + start, siteGUIDValue);
    } else {
      statement.bindNull(1 + start);
    }
    String siteCodeValue = model.getStringValue("siteCode");
    if (siteCodeValue != null) {
      statement.bindString(2 + start, siteCodeValue);
    } else {
      statement.bindNull(2 + start);
    }
    String siteNameValue = model.getStringValue("siteName");
    if (siteNameValue != null) {
      statement.bindString(3 + start, siteNameValue);
    } else {
      statement.bindNull(3 + start);
    }
    String cityValue = model.getStringValue("city");
    if (cityValue != null) {
      statement.bindString(4 + start, cityValue);
    } else {
      statement.bindNull(4 + start);
    }
    String postCodeValue = model.getStringValue("postCode");
    if (postCodeValue != null) {
      statement.bindString(5 + start, postCodeValue);
    } else {
      statement.bindNull(5 + start);
    }
    String address1Value = model.getStringValue("address1");
    if (address1Value != null) {
      statement.bindString(6 + start, address1Value);
    } else {
      statement.bindNull(6 + start);
    }
    String address2Value = model.getStringValue("address2");
    if (address2Value != null) {
      statement.bindString(7 + start, address2Value);
    } else {
      statement.bindNull(7 + start);
    }
    String suburbValue = model.getStringValue("suburb");
    if (suburbValue != null) {
      statement.bindString(8 + start, suburbValue);
    } else {
      statement.bindNull(8 + start);
    }
    String regionValue = model.getStringValue("region");
    if (regionValue != null) {
      statement.bindString(9 + start, regionValue);
    } else {
      statement.bindNull(9 + start);
    }
    Integer regionOrderValue = model.getIntegerValue("regionOrder");
    if (regionOrderValue != null) {
      // The Integer is unboxed and widened for bindLong, matching the INTEGER column.
      statement.bindLong(10 + start, regionOrderValue);
    } else {
      statement.bindNull(10 + start);
    }
    statement.bindDouble(11 + start, model.getDbleValue("latitude"));
    statement.bindDouble(12 + start, model.getDbleValue("longitude"));
    String typeOfSiteValue = model.getStringValue("typeOfSite");
    if (typeOfSiteValue != null) {
      statement.bindString(13 + start, typeOfSiteValue);
    } else {
      statement.bindNull(13 + start);
    }
    String bloodDonationTypeValue = model.getStringValue("bloodDonationType");
    if (bloodDonationTypeValue != null) {
      statement.bindString(14 + start, bloodDonationTypeValue);
    } else {
      statement.bindNull(14 + start);
    }
  }

  @Override
  public final boolean exists(ModelContainer<LocationEntity, ?> model, DatabaseWrapper wrapper) {
    // Returns true when one or more rows share the container's siteGUID. The key condition comes
    // from the method below.
    return new Select(Method.count()).from(LocationEntity.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(ModelContainer<LocationEntity, ?> model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The key is read by name from the container, so a container without a siteGUID entry gives
    // whatever getStringValue returns for an absent name.
    clause.and(LocationEntity_Table.siteGUID.eq(model.getStringValue("siteGUID")));
    return clause;
  }
}
