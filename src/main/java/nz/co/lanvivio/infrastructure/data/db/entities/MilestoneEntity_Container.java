/*
 * Moves the fourteen milestone columns between a DBFlow model container and the database, keyed by
 * column name strings rather than by fields of a MilestoneEntity object. The constructor registers
 * each column name with its Java type in columnMap. The ContentValues methods and the positional
 * statement binder then read each value from the container by that same name and write it under
 * the matching MilestoneEntity_Table property. exists and getPrimaryConditionClause decide row
 * identity, which rests on the position column alone. The name strings here, the property names in
 * MilestoneEntity_Table and the bind order must all stay in step.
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

/**
 * This is generated code. Please do not modify
 */
public final class MilestoneEntity_Container extends ModelContainerAdapter<MilestoneEntity> {

  /**
   * The holder argument is not used; only the database definition reaches the superclass. Twelve
   * columns are registered as String and two, isAchieved and position, as int, which matches the
   * getIntValue reads and bindLong calls below.
   */
  public MilestoneEntity_Container(DatabaseHolder holder,
      DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    columnMap.put("milestoneImageUrl", String.class);
    columnMap.put("milestoneThumbnailUrl", String.class);
    columnMap.put("selfieFrameUrl", String.class);
    columnMap.put("selfieFrameThumbnailUrl", String.class);
    columnMap.put("milestoneType", String.class);
    columnMap.put("title", String.class);
    columnMap.put("unlockedDescription", String.class);
    columnMap.put("lockedDescription", String.class);
    columnMap.put("isAchieved", int.class);
    columnMap.put("colour", String.class);
    columnMap.put("achievedDate", String.class);
    columnMap.put("lastModifiedDate", String.class);
    columnMap.put("data", String.class);
    columnMap.put("position", int.class);
  }

  @Override
  public final Class<MilestoneEntity> getModelClass() {
    return MilestoneEntity.class;
  }

  /**
   * Copies each container value into values under the column's cursor key. A null string column is
   * written with putNull, so the key is still present and the column is set to SQL NULL rather
   * than left out.
   */
  @Override
  public final void bindToInsertValues(ContentValues values,
      ModelContainer<MilestoneEntity, ?> model) {
    String milestoneImageUrlValue = model.getStringValue("milestoneImageUrl");
    if (milestoneImageUrlValue != null) {
      values.put(MilestoneEntity_Table.milestoneImageUrl.getCursorKey(), milestoneImageUrlValue);
    } else {
      values.putNull(MilestoneEntity_Table.milestoneImageUrl.getCursorKey());    }
    String milestoneThumbnailUrlValue = model.getStringValue("milestoneThumbnailUrl");
    if (milestoneThumbnailUrlValue != null) {
      values.put(MilestoneEntity_Table.milestoneThumbnailUrl.getCursorKey(), milestoneThumbnailUrlValue);
    } else {
      values.putNull(MilestoneEntity_Table.milestoneThumbnailUrl.getCursorKey());    }
    String selfieFrameUrlValue = model.getStringValue("selfieFrameUrl");
    if (selfieFrameUrlValue != null) {
      values.put(MilestoneEntity_Table.selfieFrameUrl.getCursorKey(), selfieFrameUrlValue);
    } else {
      values.putNull(MilestoneEntity_Table.selfieFrameUrl.getCursorKey());    }
    String selfieFrameThumbnailUrlValue = model.getStringValue("selfieFrameThumbnailUrl");
    if (selfieFrameThumbnailUrlValue != null) {
      values.put(MilestoneEntity_Table.selfieFrameThumbnailUrl.getCursorKey(), selfieFrameThumbnailUrlValue);
    } else {
      values.putNull(MilestoneEntity_Table.selfieFrameThumbnailUrl.getCursorKey());    }
    String milestoneTypeValue = model.getStringValue("milestoneType");
    if (milestoneTypeValue != null) {
      values.put(MilestoneEntity_Table.milestoneType.getCursorKey(), milestoneTypeValue);
    } else {
      values.putNull(MilestoneEntity_Table.milestoneType.getCursorKey());    }
    String titleValue = model.getStringValue("title");
    if (titleValue != null) {
      values.put(MilestoneEntity_Table.title.getCursorKey(), titleValue);
    } else {
      values.putNull(MilestoneEntity_Table.title.getCursorKey());    }
    String unlockedDescriptionValue = model.getStringValue("unlockedDescription");
    if (unlockedDescriptionValue != null) {
      values.put(MilestoneEntity_Table.unlockedDescription.getCursorKey(), unlockedDescriptionValue);
    } else {
      values.putNull(MilestoneEntity_Table.unlockedDescription.getCursorKey());    }
    String lockedDescriptionValue = model.getStringValue("lockedDescription");
    if (lockedDescriptionValue != null) {
      values.put(MilestoneEntity_Table.lockedDescription.getCursorKey(), lockedDescriptionValue);
    } else {
      values.putNull(MilestoneEntity_Table.lockedDescription.getCursorKey());    }
    // isAchieved has no null branch: whatever getIntValue returns is written as an int.
    values.put(MilestoneEntity_Table.isAchieved.getCursorKey(), model.getIntValue("isAchieved"));
    String colourValue = model.getStringValue("colour");
    if (colourValue != null) {
      values.put(MilestoneEntity_Table.colour.getCursorKey(), colourValue);
    } else {
      values.putNull(MilestoneEntity_Table.colour.getCursorKey());    }
    String achievedDateValue = model.getStringValue("achievedDate");
    if (achievedDateValue != null) {
      values.put(MilestoneEntity_Table.achievedDate.getCursorKey(), achievedDateValue);
    } else {
      values.putNull(MilestoneEntity_Table.achievedDate.getCursorKey());    }
    String lastModifiedDateValue = model.getStringValue("lastModifiedDate");
    if (lastModifiedDateValue != null) {
      values.put(MilestoneEntity_Table.lastModifiedDate.getCursorKey(), lastModifiedDateValue);
    } else {
      values.putNull(MilestoneEntity_Table.lastModifiedDate.getCursorKey());    }
    String dataValue = model.getStringValue("data");
    if (dataValue != null) {
      values.put(MilestoneEntity_Table.data.getCursorKey(), dataValue);
    } else {
      values.putNull(MilestoneEntity_Table.data.getCursorKey());    }
    // position is the column getPrimaryConditionClause matches on, so the value written here is
    // what later lookups by this adapter compare against.
    values.put(MilestoneEntity_Table.position.getCursorKey(), model.getIntValue("position"));
  }

  /**
   * Update values are built exactly like insert values, position included, so every column is
   * rewritten from the container's current values.
   */
  @Override
  public final void bindToContentValues(ContentValues values,
      ModelContainer<MilestoneEntity, ?> model) {
    bindToInsertValues(values, model);  }

  /**
   * Binds the same fourteen values by index, from start + 1 to start + 14. With start 0,
   * milestoneImageUrl goes to index 1 and position to 14; with start 2 they go to 3 and 16. The
   * order must match the column order of the statement being bound, so inserting a column in the
   * middle means renumbering every later index. Null strings go through bindNull, and the int
   * columns go through bindLong.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      ModelContainer<MilestoneEntity, ?> model, int start) {
    String milestoneImageUrlValue = model.getStringValue("milestoneImageUrl");
    if (milestoneImageUrlValue != null) {
      statement.bindString(start + 1, milestoneImageUrlValue);
    } else {
      statement.bindNull(start + 1);    }
    String milestoneThumbnailUrlValue = model.getStringValue("milestoneThumbnailUrl");
    if (milestoneThumbnailUrlValue != null) {
      statement.bindString(start + 2, milestoneThumbnailUrlValue);
    } else {
      statement.bindNull(start + 2);    }
    String selfieFrameUrlValue = model.getStringValue("selfieFrameUrl");
    if (selfieFrameUrlValue != null) {
      statement.bindString(start + 3, selfieFrameUrlValue);
    } else {
      statement.bindNull(start + 3);    }
    String selfieFrameThumbnailUrlValue = model.getStringValue("selfieFrameThumbnailUrl");
    if (selfieFrameThumbnailUrlValue != null) {
      statement.bindString(start + 4, selfieFrameThumbnailUrlValue);
    } else {
      statement.bindNull(start + 4);    }
    String milestoneTypeValue = model.getStringValue("milestoneType");
    if (milestoneTypeValue != null) {
      statement.bindString(start + 5, milestoneTypeValue);
    } else {
      statement.bindNull(start + 5);    }
    String titleValue = model.getStringValue("title");
    if (titleValue != null) {
      statement.bindString(start + 6, titleValue);
    } else {
      statement.bindNull(start + 6);    }
    String unlockedDescriptionValue = model.getStringValue("unlockedDescription");
    if (unlockedDescriptionValue != null) {
      statement.bindString(start + 7, unlockedDescriptionValue);
    } else {
      statement.bindNull(start + 7);    }
    String lockedDescriptionValue = model.getStringValue("lockedDescription");
    if (lockedDescriptionValue != null) {
      statement.bindString(start + 8, lockedDescriptionValue);
    } else {
      statement.bindNull(start + 8);    }
    // isAchieved at start + 9 is widened from int to long by bindLong and never bound as null.
    statement.bindLong(start + 9, model.getIntValue("isAchieved"));
    String colourValue = model.getStringValue("colour");
    if (colourValue != null) {
      statement.bindString(start + 10, colourValue);
    } else {
      statement.bindNull(start + 10);    }
    String achievedDateValue = model.getStringValue("achievedDate");
    if (achievedDateValue != null) {
      statement.bindString(start + 11, achievedDateValue);
    } else {
      statement.bindNull(start + 11);    }
    String lastModifiedDateValue = model.getStringValue("lastModifiedDate");
    if (lastModifiedDateValue != null) {
      statement.bindString(start + 12, lastModifiedDateValue);
    } else {
      statement.bindNull(start + 12);    }
    String dataValue = model.getStringValue("data");
    if (dataValue != null) {
      statement.bindString(start + 13, dataValue);
    } else {
      statement.bindNull(start + 13);    }
    statement.bindLong(start + 14, model.getIntValue("position"));
  }

  /**
   * Runs a count query filtered by the position clause and returns true when the count is above
   * zero. For example, a container with position 3 exists if any stored row has position 3,
   * whatever its other columns hold.
   */
  @Override
  public final boolean exists(ModelContainer<MilestoneEntity, ?> model, DatabaseWrapper wrapper) {
    return new Select(Method.count())
        .from(MilestoneEntity.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  /**
   * The clause is a single equality on position, so two containers with the same position address
   * the same row for exists and for any caller that uses this clause.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(
      final ModelContainer<MilestoneEntity, ?> model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(MilestoneEntity_Table.position.eq(model.getIntValue("position")));
    return clause;
  }
}
