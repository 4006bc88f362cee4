/*
 * Does the same row mapping as NotificationHistoryEntity_Adapter, but reads values from a
 * ModelContainer instead of from entity fields, looking each one up by column name. The
 * constructor registers every column name with its Java type in columnMap. The bind methods then
 * fetch values under those same names with typed getters such as getStringValue, getIntegerValue
 * and getBooleanValue. Values go out through ContentValues or through the twelve-placeholder
 * INSERT, in the same column order the entity adapter uses. exists and getPrimaryConditionClause
 * identify a row by notificationCentreGUID alone.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Serves callers that hold a row's data as name-value pairs in a container rather than as a
 * NotificationHistoryEntity.
 */
public final class NotificationHistoryEntity_Container extends ModelContainerAdapter<NotificationHistoryEntity> {
  public NotificationHistoryEntity_Container(DatabaseHolder holder, DatabaseDefinition databaseDefinition_) {
    // columnMap lists all twelve columns with the Java type each is held as. viewed is registered
    // as Boolean even though it is stored as INTEGER, because the bind methods do that conversion.
    super(databaseDefinition_);
    columnMap.put("notificationCentreGUID", String.class);
    columnMap.put("notificationDate", String.class);
    columnMap.put("notificationTypeId", Integer.class);
    columnMap.put("title", String.class);
    columnMap.put("text", String.class);
    columnMap.put("appNavigateTo", String.class);
    columnMap.put("appointmentGUID", String.class);
    columnMap.put("donationSiteGUID", String.class);
    columnMap.put("viewed", Boolean.class);
    columnMap.put("webNavigateTo", String.class);
    columnMap.put("milestoneImageUrl", String.class);
    columnMap.put("milestoneThumbnailUrl", String.class);
  }

  @Override
  public final Class<NotificationHistoryEntity> getModelClass() {
    return NotificationHistoryEntity.class;
  }

  /**
   * Column names appear here as string literals. They must match the names registered in the
   * constructor and the Property names in NotificationHistoryEntity_Table, or a value would be
   * read under the wrong key.
   */
  public final void bindToInsertValues(ContentValues values,
      ModelContainer<NotificationHistoryEntity, ?> model) {
    // A null from the container is stored as an explicit NULL rather than left out of values, so
    // an update clears the column.
    String refnotificationCentreGUID = null;
    refnotificationCentreGUID = model.getStringValue("notificationCentreGUID");
    if (refnotificationCentreGUID != null) {
      values.put(NotificationHistoryEntity_Table.notificationCentreGUID.getCursorKey(), refnotificationCentreGUID);
    } else {
      values.putNull(NotificationHistoryEntity_Table.notificationCentreGUID.getCursorKey());
    }

    String refnotificationDate = null;
    refnotificationDate = model.getStringValue("notificationDate");
    if (refnotificationDate != null) {
      values.put(NotificationHistoryEntity_Table.notificationDate.getCursorKey(), refnotificationDate);
    } else {
      values.putNull(NotificationHistoryEntity_Table.notificationDate.getCursorKey());
    }

    Integer refnotificationTypeId = null;
    // notificationTypeId is the one value fetched with getIntegerValue, matching its Integer entry
    // in columnMap.
    refnotificationTypeId = model.getIntegerValue("notificationTypeId");
    if (refnotificationTypeId != null) {
      values.put(NotificationHistoryEntity_Table.notificationTypeId.getCursorKey(), refnotificationTypeId);
    } else {
      values.putNull(NotificationHistoryEntity_Table.notificationTypeId.getCursorKey());
    }

    String reftitle = null;
    reftitle = model.getStringValue("title");
    if (reftitle != null) {
      values.put(NotificationHistoryEntity_Table.title.getCursorKey(), reftitle);
    } else {
      values.putNull(NotificationHistoryEntity_Table.title.getCursorKey());
    }

    String reftext = null;
    reftext = model.getStringValue("text");
    if (reftext != null) {
      values.put(NotificationHistoryEntity_Table.text.getCursorKey(), reftext);
    } else {
      values.putNull(NotificationHistoryEntity_Table.text.getCursorKey());
    }

    String refappNavigateTo = null;
    refappNavigateTo = model.getStringValue("appNavigateTo");
    if (refappNavigateTo != null) {
      values.put(NotificationHistoryEntity_Table.appNavigateTo.getCursorKey(), refappNavigateTo);
    } else {
      values.putNull(NotificationHistoryEntity_Table.appNavigateTo.getCursorKey());
    }

    String refappointmentGUID = null;
    refappointmentGUID = model.getStringValue("appointmentGUID");
    if (refappointmentGUID != null) {
      values.put(NotificationHistoryEntity_Table.appointmentGUID.getCursorKey(), refappointmentGUID);
    } else {
      values.putNull(NotificationHistoryEntity_Table.appointmentGUID.getCursorKey());
    }

    String refdonationSiteGUID = null;
    refdonationSiteGUID = model.getStringValue("donationSiteGUID");
    if (refdonationSiteGUID != null) {
      values.put(NotificationHistoryEntity_Table.donationSiteGUID.getCursorKey(), refdonationSiteGUID);
    } else {
      values.putNull(NotificationHistoryEntity_Table.donationSiteGUID.getCursorKey());
    }

    // The container's Boolean goes straight to the Boolean type converter, and its Integer result
    // is written. Only a null result from the converter is stored as NULL.
    Integer refviewed = (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getBooleanValue("viewed"));
    if (refviewed != null) {
      values.put(NotificationHistoryEntity_Table.viewed.getCursorKey(), refviewed);
    } else {
      values.putNull(NotificationHistoryEntity_Table.viewed.getCursorKey());
    }

    String refwebNavigateTo = null;
    refwebNavigateTo = model.getStringValue("webNavigateTo");
    if (refwebNavigateTo != null) {
      values.put(NotificationHistoryEntity_Table.webNavigateTo.getCursorKey(), refwebNavigateTo);
    } else {
      values.putNull(NotificationHistoryEntity_Table.webNavigateTo.getCursorKey());
    }

    String refmilestoneImageUrl = null;
    refmilestoneImageUrl = model.getStringValue("milestoneImageUrl");
    if (refmilestoneImageUrl != null) {
      values.put(NotificationHistoryEntity_Table.milestoneImageUrl.getCursorKey(), refmilestoneImageUrl);
    } else {
      values.putNull(NotificationHistoryEntity_Table.milestoneImageUrl.getCursorKey());
    }

    String refmilestoneThumbnailUrl = null;
    refmilestoneThumbnailUrl = model.getStringValue("milestoneThumbnailUrl");
    if (refmilestoneThumbnailUrl != null) {
      values.put(NotificationHistoryEntity_Table.milestoneThumbnailUrl.getCursorKey(), refmilestoneThumbnailUrl);
    } else {
      values.putNull(NotificationHistoryEntity_Table.milestoneThumbnailUrl.getCursorKey());
    }
  }

  /**
   * Update values share the insert mapping, including the primary key column.
   */
  @Override
  public final void bindToContentValues(ContentValues values,
      ModelContainer<NotificationHistoryEntity, ?> model) {
    bindToInsertValues(values, model);
  }

  /**
   * Placeholder numbers are offset by start exactly as in the entity adapter: 1 + start is the
   * GUID, 9 + start is viewed and 12 + start is milestoneThumbnailUrl. Both classes must keep this
   * order to fit the same INSERT column list.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement,
      ModelContainer<NotificationHistoryEntity, ?> model, int start) {
    String refnotificationCentreGUID = null;
    refnotificationCentreGUID = model.getStringValue("notificationCentreGUID");
    if (refnotificationCentreGUID != null) {
      sqLiteStatement.bindString(1 + start, refnotificationCentreGUID);
    } else {
      sqLiteStatement.bindNull(1 + start);
    }

    String refnotificationDate = null;
    refnotificationDate = model.getStringValue("notificationDate");
    if (refnotificationDate != null) {
      sqLiteStatement.bindString(2 + start, refnotificationDate);
    } else {
      sqLiteStatement.bindNull(2 + start);
    }

    Integer refnotificationTypeId = null;
    refnotificationTypeId = model.getIntegerValue("notificationTypeId");
    if (refnotificationTypeId != null) {
      // The Integer is unboxed and widened to long for bindLong.
      sqLiteStatement.bindLong(3 + start, refnotificationTypeId);
    } else {
      sqLiteStatement.bindNull(3 + start);
    }

    String reftitle = null;
    reftitle = model.getStringValue("title");
    if (reftitle != null) {
      sqLiteStatement.bindString(4 + start, reftitle);
    } else {
      sqLiteStatement.bindNull(4 + start);
    }

    String reftext = null;
    reftext = model.getStringValue("text");
    if (reftext != null) {
      sqLiteStatement.bindString(5 + start, reftext);
    } else {
      sqLiteStatement.bindNull(5 + start);
    }

    String refappNavigateTo = null;
    refappNavigateTo = model.getStringValue("appNavigateTo");
    if (refappNavigateTo != null) {
      sqLiteStatement.bindString(6 + start, refappNavigateTo);
    } else {
      sqLiteStatement.bindNull(6 + start);
    }

    String refappointmentGUID = null;
    refappointmentGUID = model.getStringValue("appointmentGUID");
    if (refappointmentGUID != null) {
      sqLiteStatement.bindString(7 + start, refappointmentGUID);
    } else {
      sqLiteStatement.bindNull(7 + start);
    }

    String refdonationSiteGUID = null;
    refdonationSiteGUID = model.getStringValue("donationSiteGUID");
    if (refdonationSiteGUID != null) {
      sqLiteStatement.bindString(8 + start, refdonationSiteGUID);
    } else {
      sqLiteStatement.bindNull(8 + start);
    }

    // Uses the same converter as bindToInsertValues, and the result is bound with bindLong at the
    // viewed slot.
    Integer refviewed = (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.getBooleanValue("viewed"));
    if (refviewed != null) {
      sqLiteStatement.bindLong(9 + start, refviewed);
    } else {
      sqLiteStatement.bindNull(9 + start);
    }

    String refwebNavigateTo = null;
    refwebNavigateTo = model.getStringValue("webNavigateTo");
    if (refwebNavigateTo != null) {
      sqLiteStatement.bindString(10 + start, refwebNavigateTo);
    } else {
      sqLiteStatement.bindNull(10 + start);
    }

    String refmilestoneImageUrl = null;
    refmilestoneImageUrl = model.getStringValue("milestoneImageUrl");
    if (refmilestoneImageUrl != null) {
      sqLiteStatement.bindString(11 + start, refmilestoneImageUrl);
    } else {
      sqLiteStatement.bindNull(11 + start);
    }

    String refmilestoneThumbnailUrl = null;
    refmilestoneThumbnailUrl = model.getStringValue("milestoneThumbnailUrl");
    if (refmilestoneThumbnailUrl != null) {
      sqLiteStatement.bindString(12 + start, refmilestoneThumbnailUrl);
    } else {
      sqLiteStatement.bindNull(12 + start);
    }
  }

  /**
   * Counts the rows whose key equals the container's GUID, and returns true when at least one is
   * found.
   */
  @Override
  public final boolean exists(ModelContainer<NotificationHistoryEntity, ?> model,
      DatabaseWrapper wrapper) {
    return new Select(Method.count()).from(NotificationHistoryEntity.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  /**
   * Reads the key through getStringValue, so the container must hold notificationCentreGUID for
   * the lookup to identify a row.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(
      ModelContainer<NotificationHistoryEntity, ?> model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(NotificationHistoryEntity_Table.notificationCentreGUID.eq(model.getStringValue("notificationCentreGUID")));
    return clause;
  }
}
