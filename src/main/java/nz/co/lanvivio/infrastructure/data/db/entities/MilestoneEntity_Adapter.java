/*
 * Maps MilestoneEntity objects to and from the `Milestones` SQLite table for DBFlow. Writes go two
 * ways. bindToInsertValues fills ContentValues keyed by the column names in MilestoneEntity_Table,
 * while bindToInsertStatement binds the same fourteen fields by index into the prepared statement
 * from getInsertStatementQuery. Reads go through loadFromCursor, which looks columns up by name.
 * position is the single primary key, used by getPrimaryConditionClause and so by exists. The
 * creation query, the insert query, the index offsets and the field list must change together
 * whenever a field is added or removed.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class MilestoneEntity_Adapter extends ModelAdapter<MilestoneEntity> {
  /**
   * holder is accepted but unused; only the database definition is passed to the superclass.
   */
  public MilestoneEntity_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<MilestoneEntity> getModelClass() {
    return MilestoneEntity.class;
  }

  /**
   * All fourteen columns are put every time. A null string field writes an explicit SQL NULL
   * instead of being left out of the ContentValues.
   */
  public final void bindToInsertValues(ContentValues values, MilestoneEntity model) {
    if (model.milestoneImageUrl != null) {
      values.put(MilestoneEntity_Table.milestoneImageUrl.getCursorKey(), model.milestoneImageUrl);
    } else {
      values.putNull(MilestoneEntity_Table.milestoneImageUrl.getCursorKey());
    }

    if (model.milestoneThumbnailUrl != null) {
      values.put(MilestoneEntity_Table.milestoneThumbnailUrl.getCursorKey(), model.milestoneThumbnailUrl);
    } else {
      values.putNull(MilestoneEntity_Table.milestoneThumbnailUrl.getCursorKey());
    }

    if (model.selfieFrameUrl != null) {
      values.put(MilestoneEntity_Table.selfieFrameUrl.getCursorKey(), model.selfieFrameUrl);
    } else {
      values.putNull(MilestoneEntity_Table.selfieFrameUrl.getCursorKey());
    }

    if (model.selfieFrameThumbnailUrl != null) {
      values.put(MilestoneEntity_Table.selfieFrameThumbnailUrl.getCursorKey(), model.selfieFrameThumbnailUrl);
    } else {
      values.putNull(MilestoneEntity_Table.selfieFrameThumbnailUrl.getCursorKey());
    }

    if (model.milestoneType != null) {
      values.put(MilestoneEntity_Table.milestoneType.getCursorKey(), model.milestoneType);
    } else {
      values.putNull(MilestoneEntity_Table.milestoneType.getCursorKey());
    }

    if (model.title != null) {
      values.put(MilestoneEntity_Table.title.getCursorKey(), model.title);
    } else {
      values.putNull(MilestoneEntity_Table.title.getCursorKey());
    }

    if (model.unlockedDescription != null) {
      values.put(MilestoneEntity_Table.unlockedDescription.getCursorKey(), model.unlockedDescription);
    } else {
      values.putNull(MilestoneEntity_Table.unlockedDescription.getCursorKey());
    }

    if (model.lockedDescription != null) {
      values.put(MilestoneEntity_Table.lockedDescription.getCursorKey(), model.lockedDescription);
    } else {
      values.putNull(MilestoneEntity_Table.lockedDescription.getCursorKey());
    }

    // isAchieved and position are primitive ints, so they have no null branch, and an unset value
    // is written as 0.
    values.put(MilestoneEntity_Table.isAchieved.getCursorKey(), model.isAchieved);

    if (model.colour != null) {
      values.put(MilestoneEntity_Table.colour.getCursorKey(), model.colour);
    } else {
      values.putNull(MilestoneEntity_Table.colour.getCursorKey());
    }

    if (model.achievedDate != null) {
      values.put(MilestoneEntity_Table.achievedDate.getCursorKey(), model.achievedDate);
    } else {
      values.putNull(MilestoneEntity_Table.achievedDate.getCursorKey());
    }

    if (model.lastModifiedDate != null) {
      values.put(MilestoneEntity_Table.lastModifiedDate.getCursorKey(), model.lastModifiedDate);
    } else {
      values.putNull(MilestoneEntity_Table.lastModifiedDate.getCursorKey());
    }

    if (model.data != null) {
      values.put(MilestoneEntity_Table.data.getCursorKey(), model.data);
    } else {
      values.putNull(MilestoneEntity_Table.data.getCursorKey());
    }

    values.put(MilestoneEntity_Table.position.getCursorKey(), model.position);
  }

  /**
   * Delegates wholesale, so this path writes exactly the same column set as an insert, position
   * included.
   */
  @Override
  public final void bindToContentValues(ContentValues values, MilestoneEntity model) {
    bindToInsertValues(values, model);
  }

  /**
   * Placeholders are 1-based and offset by start. With start 0, milestoneImageUrl binds to index 1
   * and position to index 14, matching the fourteen ? in getInsertStatementQuery in the same
   * column order. Swapping two binds here would store values in the wrong columns without any
   * error.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, MilestoneEntity model,
                                    int start) {
    if (model.milestoneImageUrl != null) {
      statement.bindString(start + 1, model.milestoneImageUrl);
    } else {
      statement.bindNull(start + 1);
    }

    if (model.milestoneThumbnailUrl != null) {
      statement.bindString(start + 2, model.milestoneThumbnailUrl);
    } else {
      statement.bindNull(start + 2);
    }

    if (model.selfieFrameUrl != null) {
      statement.bindString(start + 3, model.selfieFrameUrl);
    } else {
      statement.bindNull(start + 3);
    }

    if (model.selfieFrameThumbnailUrl != null) {
      statement.bindString(start + 4, model.selfieFrameThumbnailUrl);
    } else {
      statement.bindNull(start + 4);
    }

    if (model.milestoneType != null) {
      statement.bindString(start + 5, model.milestoneType);
    } else {
      statement.bindNull(start + 5);
    }

    if (model.title != null) {
      statement.bindString(start + 6, model.title);
    } else {
      statement.bindNull(start + 6);
    }

    if (model.unlockedDescription != null) {
      statement.bindString(start + 7, model.unlockedDescription);
    } else {
      statement.bindNull(start + 7);
    }

    if (model.lockedDescription != null) {
      statement.bindString(start + 8, model.lockedDescription);
    } else {
      statement.bindNull(start + 8);
    }

    // bindLong widens the stored 0 or 1. loadFromCursor reads it back with getInt.
    statement.bindLong(start + 9, model.isAchieved);

    if (model.colour != null) {
      statement.bindString(start + 10, model.colour);
    } else {
      statement.bindNull(start + 10);
    }

    if (model.achievedDate != null) {
      statement.bindString(start + 11, model.achievedDate);
    } else {
      statement.bindNull(start + 11);
    }

    if (model.lastModifiedDate != null) {
      statement.bindString(start + 12, model.lastModifiedDate);
    } else {
      statement.bindNull(start + 12);
    }

    if (model.data != null) {
      statement.bindString(start + 13, model.data);
    } else {
      statement.bindNull(start + 13);
    }

    statement.bindLong(start + 14, model.position);
  }

  /**
   * Each column is found by name, so the cursor's column order does not matter and a partial
   * projection still loads. A column that is missing (index -1) or holds SQL NULL resets the field
   * to null, or to 0 for the two int fields. This overwrites whatever the passed model held
   * before.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, MilestoneEntity model) {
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

    int index_selfieFrameUrl = cursor.getColumnIndex("selfieFrameUrl");
    if (index_selfieFrameUrl != -1 && !cursor.isNull(index_selfieFrameUrl)) {
      model.selfieFrameUrl = cursor.getString(index_selfieFrameUrl);
    } else {
      model.selfieFrameUrl = null;
    }

    int index_selfieFrameThumbnailUrl = cursor.getColumnIndex("selfieFrameThumbnailUrl");
    if (index_selfieFrameThumbnailUrl != -1 && !cursor.isNull(index_selfieFrameThumbnailUrl)) {
      model.selfieFrameThumbnailUrl = cursor.getString(index_selfieFrameThumbnailUrl);
    } else {
      model.selfieFrameThumbnailUrl = null;
    }

    int index_milestoneType = cursor.getColumnIndex("milestoneType");
    if (index_milestoneType != -1 && !cursor.isNull(index_milestoneType)) {
      model.milestoneType = cursor.getString(index_milestoneType);
    } else {
      model.milestoneType = null;
    }

    int index_title = cursor.getColumnIndex("title");
    if (index_title != -1 && !cursor.isNull(index_title)) {
      model.title = cursor.getString(index_title);
    } else {
      model.title = null;
    }

    int index_unlockedDescription = cursor.getColumnIndex("unlockedDescription");
    if (index_unlockedDescription != -1 && !cursor.isNull(index_unlockedDescription)) {
      model.unlockedDescription = cursor.getString(index_unlockedDescription);
    } else {
      model.unlockedDescription = null;
    }

    int index_lockedDescription = cursor.getColumnIndex("lockedDescription");
    if (index_lockedDescription != -1 && !cursor.isNull(index_lockedDescription)) {
      model.lockedDescription = cursor.getString(index_lockedDescription);
    } else {
      model.lockedDescription = null;
    }

    int index_isAchieved = cursor.getColumnIndex("isAchieved");
    if (index_isAchieved != -1 && !cursor.isNull(index_isAchieved)) {
      model.isAchieved = cursor.getInt(index_isAchieved);
    } else {
      // A missing or NULL isAchieved reads as 0, the value setIsAchieved(false) stores, so such
      // rows appear not achieved.
      model.isAchieved = 0;
    }

    int index_colour = cursor.getColumnIndex("colour");
    if (index_colour != -1 && !cursor.isNull(index_colour)) {
      model.colour = cursor.getString(index_colour);
    } else {
      model.colour = null;
    }

    int index_achievedDate = cursor.getColumnIndex("achievedDate");
    if (index_achievedDate != -1 && !cursor.isNull(index_achievedDate)) {
      model.achievedDate = cursor.getString(index_achievedDate);
    } else {
      model.achievedDate = null;
    }

    int index_lastModifiedDate = cursor.getColumnIndex("lastModifiedDate");
    if (index_lastModifiedDate != -1 && !cursor.isNull(index_lastModifiedDate)) {
      model.lastModifiedDate = cursor.getString(index_lastModifiedDate);
    } else {
      model.lastModifiedDate = null;
    }

    int index_data = cursor.getColumnIndex("data");
    if (index_data != -1 && !cursor.isNull(index_data)) {
      model.data = cursor.getString(index_data);
    } else {
      model.data = null;
    }

    int index_position = cursor.getColumnIndex("position");
    if (index_position != -1 && !cursor.isNull(index_position)) {
      model.position = cursor.getInt(index_position);
    } else {
      // Falls back to 0 like isAchieved. A row read without its position column therefore looks
      // like position 0 to getPrimaryConditionClause and exists.
      model.position = 0;
    }
  }

  /**
   * Counts rows matching the primary key clause, which amounts to WHERE position equals
   * model.position. Only position is compared, so a row with the same position but different
   * content still counts as existing.
   */
  @Override
  public final boolean exists(MilestoneEntity model, DatabaseWrapper wrapper) {
    return new Select(Method.count()).from(MilestoneEntity.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  /**
   * Built from position alone because it is the only column in the table's PRIMARY KEY.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(MilestoneEntity model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(MilestoneEntity_Table.position.eq(model.position));
    return clause;
  }

  @Override
  public final MilestoneEntity newInstance() {
    return new MilestoneEntity();
  }

  /**
   * IF NOT EXISTS leaves an existing table untouched. Column changes made in this string alone
   * therefore never reach a database that already has the table.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `Milestones`(`milestoneImageUrl` TEXT,`milestoneThumbnailUrl` TEXT,`selfieFrameUrl` TEXT,`selfieFrameThumbnailUrl` TEXT,`milestoneType` TEXT,`title` TEXT,`unlockedDescription` TEXT,`lockedDescription` TEXT,`isAchieved` INTEGER,`colour` TEXT,`achievedDate` TEXT,`lastModifiedDate` TEXT,`data` TEXT,`position` INTEGER, PRIMARY KEY(`position`));";
  }

  /**
   * Fourteen placeholders whose column order must match the index offsets used in
   * bindToInsertStatement.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `Milestones`(`milestoneImageUrl`,`milestoneThumbnailUrl`,`selfieFrameUrl`,`selfieFrameThumbnailUrl`,`milestoneType`,`title`,`unlockedDescription`,`lockedDescription`,`isAchieved`,`colour`,`achievedDate`,`lastModifiedDate`,`data`,`position`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Backtick-quoted, the same way the name appears in the creation and insert queries.
   */
  @Override
  public final String getTableName() {
    return "`Milestones`";
  }
}
