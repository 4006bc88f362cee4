/*
 * Turns a SelfieFrameEntity held in a DBFlow ModelContainer into database writes and lookups,
 * reading each value by its column name rather than from a field. The constructor records each of
 * the six column names with type String in columnMap. bindToInsertValues and bindToInsertStatement
 * read the values by those same names and write them as ContentValues entries or as positional
 * statement arguments, writing NULL when a value is absent. exists and getPrimaryConditionClause
 * pick out a row by selfieFrameUrl alone, so two containers with the same URL refer to the same
 * row.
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

public final class SelfieFrameEntity_Container extends ModelContainerAdapter<SelfieFrameEntity> {
  /**
   * The databaseHolder argument is not used here. Only databaseDefinition goes to the superclass.
   */
  public SelfieFrameEntity_Container(DatabaseHolder databaseHolder,
      DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // columnMap gives the container the Java type for each name, and every column here is a
    // String. Each key must be spelled the same as the getStringValue lookups below and the
    // properties in SelfieFrameEntity_Table.
    columnMap.put("selfieFrameUrl", String.class);
    columnMap.put("selfieFrameThumbnailUrl", String.class);
    columnMap.put("selfieFrameTitle", String.class);
    columnMap.put("mimeType", String.class);
    columnMap.put("createdDate", String.class);
    columnMap.put("lastModifiedDate", String.class);
  }

  @Override
  public final Class<SelfieFrameEntity> getModelClass() {
    return SelfieFrameEntity.class;
  }

  public final void bindToInsertValues(ContentValues values,
      ModelContainer<SelfieFrameEntity, ?> model) {
    // Values come out of the container by string key, not from entity fields. If a key were
    // renamed here but not in columnMap, the two would no longer match.
    String selfieFrameUrl = model.getStringValue("selfieFrameUrl");
    if (selfieFrameUrl != null) {
      values.put(SelfieFrameEntity_Table.selfieFrameUrl.getCursorKey(), selfieFrameUrl);
    } else {
      // A missing value is written as an explicit NULL rather than left out, so an update clears
      // the stored column instead of keeping its old contents.
      values.putNull(SelfieFrameEntity_Table.selfieFrameUrl.getCursorKey());
    }
    String selfieFrameThumbnailUrl = model.getStringValue("selfieFrameThumbnailUrl");
    if (selfieFrameThumbnailUrl != null) {
      values.put(SelfieFrameEntity_Table.selfieFrameThumbnailUrl.getCursorKey(), selfieFrameThumbnailUrl);
    } else {
      values.putNull(SelfieFrameEntity_Table.selfieFrameThumbnailUrl.getCursorKey());
    }
    String selfieFrameTitle = model.getStringValue("selfieFrameTitle");
    if (selfieFrameTitle != null) {
      values.put(SelfieFrameEntity_Table.selfieFrameTitle.getCursorKey(), selfieFrameTitle);
    } else {
      values.putNull(SelfieFrameEntity_Table.selfieFrameTitle.getCursorKey());
    }
    String mimeType = model.getStringValue("mimeType");
    if (mimeType != null) {
      values.put(SelfieFrameEntity_Table.mimeType.getCursorKey(), mimeType);
    } else {
      values.putNull(SelfieFrameEntity_Table.mimeType.getCursorKey());
    }
    String createdDate = model.getStringValue("createdDate");
    if (createdDate != null) {
      values.put(SelfieFrameEntity_Table.createdDate.getCursorKey(), createdDate);
    } else {
      values.putNull(SelfieFrameEntity_Table.createdDate.getCursorKey());
    }
    String lastModifiedDate = model.getStringValue("lastModifiedDate");
    if (lastModifiedDate != null) {
      values.put(SelfieFrameEntity_Table.lastModifiedDate.getCursorKey(), lastModifiedDate);
    } else {
      values.putNull(SelfieFrameEntity_Table.lastModifiedDate.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values,
      ModelContainer<SelfieFrameEntity, ?> model) {
    // Updates reuse the insert mapping, so every update rewrites all six columns, including the
    // selfieFrameUrl key.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      ModelContainer<SelfieFrameEntity, ?> model, int start) {
    // Positions are 1-based and shifted by start. With start 0, selfieFrameUrl binds to 1 and
    // lastModifiedDate to 6. The order must match the column order of the INSERT the statement was
    // prepared from.
    String selfieFrameUrl = model.getStringValue("selfieFrameUrl");
    if (selfieFrameUrl != null) {
      statement.bindString(1 + start, selfieFrameUrl);
    } else {
      statement.bindNull(1 + start);
    }
    String selfieFrameThumbnailUrl = model.getStringValue("selfieFrameThumbnailUrl");
    if (selfieFrameThumbnailUrl != null) {
      statement.bindString(2 + start, selfieFrameThumbnailUrl);
    } else {
      statement.bindNull(2 + start);
    }
    String selfieFrameTitle = model.getStringValue("selfieFrameTitle");
    if (selfieFrameTitle != null) {
      statement.bindString(3 + start, selfieFrameTitle);
    } else {
      statement.bindNull(3 + start);
    }
    String mimeType = model.getStringValue("mimeType");
    if (mimeType != null) {
      statement.bindString(4 + start, mimeType);
    } else {
      statement.bindNull(4 + start);
    }
    String createdDate = model.getStringValue("createdDate");
    if (createdDate != null) {
      statement.bindString(5 + start, createdDate);
    } else {
      statement.bindNull(5 + start);
    }
    String lastModifiedDate = model.getStringValue("lastModifiedDate");
    if (lastModifiedDate != null) {
      statement.bindString(6 + start, lastModifiedDate);
    } else {
      statement.bindNull(6 + start);
    }
  }

  @Override
  public final boolean exists(ModelContainer<SelfieFrameEntity, ?> model, DatabaseWrapper wrapper) {
    // Counts the rows that match the URL clause and reports true when there is at least one.
    return new Select(Method.count()).from(SelfieFrameEntity.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(
      ModelContainer<SelfieFrameEntity, ?> model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The key is selfieFrameUrl alone, so the other five columns play no part in deciding whether
    // a row exists.
    clause.and(SelfieFrameEntity_Table.selfieFrameUrl.eq(model.getStringValue("selfieFrameUrl")));
    return clause;
  }
}
