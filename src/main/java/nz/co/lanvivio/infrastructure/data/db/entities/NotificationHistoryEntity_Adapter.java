/*
 * Maps NotificationHistoryEntity objects to and from rows of the NotificationHistories SQLite
 * table through DBFlow's ModelAdapter. Writes go one of two ways. bindToInsertValues fills
 * ContentValues, and bindToContentValues reuses it. bindToInsertStatement fills the twelve
 * placeholders of the prepared INSERT, in the same column order as getInsertStatementQuery and
 * getCreationQuery. Reads go through loadFromCursor. Only the Boolean viewed field passes through
 * FlowManager's Boolean type converter, which lets it be held in an INTEGER column. Row identity
 * for exists and lookups comes from getPrimaryConditionClause, which matches on
 * notificationCentreGUID alone, the table's primary key.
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
 * Declares no fields of its own, so the mapping methods keep no state between calls and depend
 * only on their arguments and the FlowManager converter.
 */
public final class NotificationHistoryEntity_Adapter extends ModelAdapter<NotificationHistoryEntity> {
  public NotificationHistoryEntity_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition_) {
    super(databaseDefinition_);
  }

  @Override
  public final Class<NotificationHistoryEntity> getModelClass() {
    return NotificationHistoryEntity.class;
  }

  /**
   * Puts all twelve columns into values, keyed by each Property's cursor key. A null field becomes
   * an explicit SQL NULL through putNull rather than being left out. An update built from these
   * values therefore clears that column instead of keeping its old value.
   */
  public final void bindToInsertValues(ContentValues values,
      NotificationHistoryEntity model) {
    if (model.notificationCentreGUID != null) {
      values.put(NotificationHistoryEntity_Table.notificationCentreGUID.getCursorKey(), model.notificationCentreGUID);
    } else {
      values.putNull(NotificationHistoryEntity_Table.notificationCentreGUID.getCursorKey());
    }

    if (model.notificationDate != null) {
      values.put(NotificationHistoryEntity_Table.notificationDate.getCursorKey(), model.notificationDate);
    } else {
      values.putNull(NotificationHistoryEntity_Table.notificationDate.getCursorKey());
    }

    if (model.notificationTypeId != null) {
      values.put(NotificationHistoryEntity_Table.notificationTypeId.getCursorKey(), model.notificationTypeId);
    } else {
      values.putNull(NotificationHistoryEntity_Table.notificationTypeId.getCursorKey());
    }

    if (model.title != null) {
      values.put(NotificationHistoryEntity_Table.title.getCursorKey(), model.title);
    } else {
      values.putNull(NotificationHistoryEntity_Table.title.getCursorKey());
    }

    if (model.text != null) {
      values.put(NotificationHistoryEntity_Table.text.getCursorKey(), model.text);
    } else {
      values.putNull(NotificationHistoryEntity_Table.text.getCursorKey());
    }

    if (model.appNavigateTo != null) {
      values.put(NotificationHistoryEntity_Table.appNavigateTo.getCursorKey(), model.appNavigateTo);
    } else {
      values.putNull(NotificationHistoryEntity_Table.appNavigateTo.getCursorKey());
    }

    if (model.appointmentGUID != null) {
      values.put(NotificationHistoryEntity_Table.appointmentGUID.getCursorKey(), model.appointmentGUID);
    } else {
      values.putNull(NotificationHistoryEntity_Table.appointmentGUID.getCursorKey());
    }

    if (model.donationSiteGUID != null) {
      values.put(NotificationHistoryEntity_Table.donationSiteGUID.getCursorKey(), model.donationSiteGUID);
    } else {
      values.putNull(NotificationHistoryEntity_Table.donationSiteGUID.getCursorKey());
    }

    // viewed goes through the Boolean type converter registered with FlowManager, and the result
    // is cast to Integer to fit the INTEGER column. A null viewed skips the converter entirely and
    // is stored as NULL.
    Integer refviewed = null;
    if (model.viewed != null) {
      refviewed = (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.viewed);
    }
    if (refviewed != null) {
      values.put(NotificationHistoryEntity_Table.viewed.getCursorKey(), refviewed);
    } else {
      values.putNull(NotificationHistoryEntity_Table.viewed.getCursorKey());
    }

    if (model.webNavigateTo != null) {
      values.put(NotificationHistoryEntity_Table.webNavigateTo.getCursorKey(), model.webNavigateTo);
    } else {
      values.putNull(NotificationHistoryEntity_Table.webNavigateTo.getCursorKey());
    }

    if (model.milestoneImageUrl != null) {
      values.put(NotificationHistoryEntity_Table.milestoneImageUrl.getCursorKey(), model.milestoneImageUrl);
    } else {
      values.putNull(NotificationHistoryEntity_Table.milestoneImageUrl.getCursorKey());
    }

    if (model.milestoneThumbnailUrl != null) {
      values.put(NotificationHistoryEntity_Table.milestoneThumbnailUrl.getCursorKey(), model.milestoneThumbnailUrl);
    } else {
      values.putNull(NotificationHistoryEntity_Table.milestoneThumbnailUrl.getCursorKey());
    }
  }

  /**
   * Update values use the same twelve-column mapping as inserts, including the primary key, so
   * both paths stay consistent.
   */
  @Override
  public final void bindToContentValues(ContentValues values,
      NotificationHistoryEntity model) {
    bindToInsertValues(values, model);
  }

  /**
   * SQLite placeholders are 1-based, so column n binds at n + start. With start 0, the GUID goes
   * to placeholder 1 and milestoneThumbnailUrl to placeholder 12. This order must match the column
   * list in getInsertStatementQuery; reordering one without the other would put values into the
   * wrong columns.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement,
      NotificationHistoryEntity model, int start) {
    if (model.notificationCentreGUID != null) {
      sqLiteStatement.bindString(1 + start, model.notificationCentreGUID);
    } else {
      sqLiteStatement.bindNull(1 + start);
    }

    if (model.notificationDate != null) {
      sqLiteStatement.bindString(2 + start, model.notificationDate);
    } else {
      sqLiteStatement.bindNull(2 + start);
    }

    // The Integer is unboxed and widened to long for bindLong, and a null binds NULL.
    if (model.notificationTypeId != null) {
      sqLiteStatement.bindLong(3 + start, model.notificationTypeId);
    } else {
      sqLiteStatement.bindNull(3 + start);
    }

    if (model.title != null) {
      sqLiteStatement.bindString(4 + start, model.title);
    } else {
      sqLiteStatement.bindNull(4 + start);
    }

    if (model.text != null) {
      sqLiteStatement.bindString(5 + start, model.text);
    } else {
      sqLiteStatement.bindNull(5 + start);
    }

    if (model.appNavigateTo != null) {
      sqLiteStatement.bindString(6 + start, model.appNavigateTo);
    } else {
      sqLiteStatement.bindNull(6 + start);
    }

    if (model.appointmentGUID != null) {
      sqLiteStatement.bindString(7 + start, model.appointmentGUID);
    } else {
      sqLiteStatement.bindNull(7 + start);
    }

    if (model.donationSiteGUID != null) {
      sqLiteStatement.bindString(8 + start, model.donationSiteGUID);
    } else {
      sqLiteStatement.bindNull(8 + start);
    }

    // Uses the same Boolean conversion as bindToInsertValues; the converted Integer is bound at 9
    // + start, the slot for viewed.
    Integer refviewed = null;
    if (model.viewed != null) {
      refviewed = (Integer) FlowManager.getTypeConverterForClass(Boolean.class).getDBValue(model.viewed);
    }
    if (refviewed != null) {
      sqLiteStatement.bindLong(9 + start, refviewed);
    } else {
      sqLiteStatement.bindNull(9 + start);
    }

    if (model.webNavigateTo != null) {
      sqLiteStatement.bindString(10 + start, model.webNavigateTo);
    } else {
      sqLiteStatement.bindNull(10 + start);
    }

    if (model.milestoneImageUrl != null) {
      sqLiteStatement.bindString(11 + start, model.milestoneImageUrl);
    } else {
      sqLiteStatement.bindNull(11 + start);
    }

    if (model.milestoneThumbnailUrl != null) {
      sqLiteStatement.bindString(12 + start, model.milestoneThumbnailUrl);
    } else {
      sqLiteStatement.bindNull(12 + start);
    }
  }

  /**
   * Finds each column by name rather than by position, so the cursor may come from a query that
   * selects the columns in any order or selects only some of them. A column that is missing from
   * the cursor (index -1) or holds NULL sets the field to null. Every field is therefore
   * overwritten, and no value left in model from earlier use survives.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, NotificationHistoryEntity model) {
    int index_notificationCentreGUID = cursor.getColumnIndex("notificationCentreGUID");
    if (index_notificationCentreGUID != -1 && !cursor.isNull(index_notificationCentreGUID)) {
      model.notificationCentreGUID = cursor.getString(index_notificationCentreGUID);
    } else {
      model.notificationCentreGUID = null;
    }

    int index_notificationDate = cursor.getColumnIndex("notificationDate");
    if (index_notificationDate != -1 && !cursor.isNull(index_notificationDate)) {
      model.notificationDate = cursor.getString(index_notificationDate);
    } else {
      model.notificationDate = null;
    }

    int index_notificationTypeId = cursor.getColumnIndex("notificationTypeId");
    if (index_notificationTypeId != -1 && !cursor.isNull(index_notificationTypeId)) {
      model.notificationTypeId = cursor.getInt(index_notificationTypeId);
    } else {
      model.notificationTypeId = null;
    }

    int index_title = cursor.getColumnIndex("title");
    if (index_title != -1 && !cursor.isNull(index_title)) {
      model.title = cursor.getString(index_title);
    } else {
      model.title = null;
    }

    int index_text = cursor.getColumnIndex("text");
    if (index_text != -1 && !cursor.isNull(index_text)) {
      model.text = cursor.getString(index_text);
    } else {
      model.text = null;
    }

    int index_appNavigateTo = cursor.getColumnIndex("appNavigateTo");
    if (index_appNavigateTo != -1 && !cursor.isNull(index_appNavigateTo)) {
      model.appNavigateTo = cursor.getString(index_appNavigateTo);
    } else {
      model.appNavigateTo = null;
    }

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

    // viewed is read as an int and turned back into a Boolean by the same converter used for
    // writing, so reads and writes stay symmetric.
    int index_viewed = cursor.getColumnIndex("viewed");
    if (index_viewed != -1 && !cursor.isNull(index_viewed)) {
      model.viewed = (Boolean) FlowManager.getTypeConverterForClass(Boolean.class).getModelValue(cursor.getInt(index_viewed));
    } else {
      model.viewed = null;
    }

    int index_webNavigateTo = cursor.getColumnIndex("webNavigateTo");
    if (index_webNavigateTo != -1 && !cursor.isNull(index_webNavigateTo)) {
      model.webNavigateTo = cursor.getString(index_webNavigateTo);
    } else {
      model.webNavigateTo = null;
    }

    int index_milestoneImageUrl = cursor.getColumnIndex("milestoneImageUrl");
    if (index_milestoneImageUrl != -1 && !cursor.isNull(index_milestoneImageUrl)) {
      model.milestoneImageUrl = cursor.getString(index_milestoneImageUrl);
    } else {
      model.milestoneImageUrl = null;
    }

    int index_milestoneThumbnailUrl = cursor.getColumnIndex("milestoneThumbnailUrl");
    if (index_milestoneThumbnailUrl != -1 && !cursor.isNull(index_milestoneThumbnailUrl)) {
      model.milestoneThumbnailUrl = cursor.getString(index_milestoneThumbnailUrl);
    } else {
      model.milestoneThumbnailUrl = null;
    }
  }

  /**
   * Runs SELECT COUNT(*) on the table, filtered by the primary-key clause, and reports whether at
   * least one row matched. For a non-null GUID, the primary key keeps this count at 0 or 1.
   */
  @Override
  public final boolean exists(NotificationHistoryEntity model, DatabaseWrapper wrapper) {
    return new Select(Method.count()).from(NotificationHistoryEntity.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  /**
   * Matches only on notificationCentreGUID, so two models with the same GUID count as the same row
   * whatever their other fields hold.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(
      NotificationHistoryEntity model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(NotificationHistoryEntity_Table.notificationCentreGUID.eq(model.notificationCentreGUID));
    return clause;
  }

  @Override
  public final NotificationHistoryEntity newInstance() {
    return new NotificationHistoryEntity();
  }

  /**
   * IF NOT EXISTS makes this do nothing when the table is already present, so it never alters the
   * columns of an existing table. Adding a column here also needs matching changes in the insert
   * query, both bind methods and loadFromCursor.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `NotificationHistories`(`notificationCentreGUID` TEXT,`notificationDate` TEXT,`notificationTypeId` INTEGER,`title` TEXT,`text` TEXT,`appNavigateTo` TEXT,`appointmentGUID` TEXT,`donationSiteGUID` TEXT,`viewed` INTEGER,`webNavigateTo` TEXT,`milestoneImageUrl` TEXT,`milestoneThumbnailUrl` TEXT, PRIMARY KEY(`notificationCentreGUID`));";
  }

  /**
   * Has twelve ? placeholders, in the same column order that bindToInsertStatement fills.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `NotificationHistories`(`notificationCentreGUID`,`notificationDate`,`notificationTypeId`,`title`,`text`,`appNavigateTo`,`appointmentGUID`,`donationSiteGUID`,`viewed`,`webNavigateTo`,`milestoneImageUrl`,`milestoneThumbnailUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Returned with backticks, matching the quoting in the creation and insert queries.
   */
  @Override
  public final String getTableName() {
    return "`NotificationHistories`";
  }
}
