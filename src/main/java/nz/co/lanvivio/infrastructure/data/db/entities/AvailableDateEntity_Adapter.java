/*
 * Maps AvailableDateEntity to the `AvailableDates` table for DBFlow. Writes go through
 * bindToInsertValues or bindToInsertStatement, which cover driveGUID, date, isDeleted and siteGUID
 * in that order; bindToContentValues adds id in front. loadFromCursor reads a row back and
 * rebuilds the site link as a container holding only siteGUID. Rows are identified by id alone,
 * while the table's unique constraint on driveGUID with siteGUID makes a repeated pair replace the
 * earlier row.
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
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class AvailableDateEntity_Adapter extends ModelAdapter<AvailableDateEntity> {
  /**
   * Constructor that takes in the necessary elements to function.
   *
   * @param databaseHolder
   * @param databaseDefinition
   */
  public AvailableDateEntity_Adapter(DatabaseHolder databaseHolder,
      DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<AvailableDateEntity> getModelClass() {
    return AvailableDateEntity.class;
  }

  @Override
  public final void updateAutoIncrement(AvailableDateEntity model, Number id) {
    // Copies the id SQLite generated into the model, so exists and getPrimaryConditionClause match
    // the stored row afterwards.
    model.id = id.longValue();
  }

  public final void bindToInsertValues(ContentValues values, AvailableDateEntity model) {
    // Null strings are written as explicit SQL nulls so a later update clears the old value
    // instead of keeping it.
    if (model.driveGUID != null) {
      values.put(AvailableDateEntity_Table.driveGUID.getCursorKey(), model.driveGUID);
    } else {
      values.putNull(AvailableDateEntity_Table.driveGUID.getCursorKey());
    }
    if (model.date != null) {
      values.put(AvailableDateEntity_Table.date.getCursorKey(), model.date);
    } else {
      values.putNull(AvailableDateEntity_Table.date.getCursorKey());
    }

    // The boolean is stored as the integer 1 or 0, which loadFromCursor reads back.
    values.put(AvailableDateEntity_Table.isDeleted.getCursorKey(), model.isDeleted ? 1 : 0);

    if (model.locationEntityContainer != null) {
      // The site key is read from the container's stored value, not by loading the LocationEntity;
      // a missing container or value writes null.
      if (model.locationEntityContainer.getStringValue("siteGUID") != null) {
        values.put(AvailableDateEntity_Table.siteGUID.getCursorKey(), model.locationEntityContainer.getStringValue("siteGUID"));
      } else {
        values.putNull(AvailableDateEntity_Table.siteGUID.getCursorKey());
      }
    } else {
      values.putNull("`siteGUID`");
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, AvailableDateEntity model) {
    // The id goes first, then the same four columns bindToInsertValues writes.
    values.put(AvailableDateEntity_Table.id.getCursorKey(), model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, AvailableDateEntity model,
      int start) {
    // Positions start+1 to start+4 follow the four placeholders of getInsertStatementQuery; with
    // start 0, driveGUID binds to 1 and siteGUID to 4, so reordering columns means changing both
    // places.
    if (model.driveGUID != null) {
      statement.bindString(start + 1, model.driveGUID);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.date != null) {
      statement.bindString(start + 2, model.date);
    } else {
      statement.bindNull(start + 2);
    }

    statement.bindLong(start + 3, model.isDeleted ? 1L : 0L);

    if (model.locationEntityContainer != null) {
      if (model.locationEntityContainer.getStringValue("siteGUID") != null) {
        statement.bindString(start + 4, model.locationEntityContainer.getStringValue("siteGUID"));
      } else {
        statement.bindNull(start + 4);
      }
    } else {
      statement.bindNull(start + 4);
    }
  }

  @Override
  public final boolean exists(AvailableDateEntity model, DatabaseWrapper wrapper) {
    // An id of 0 or below short-circuits to false; otherwise the row exists when at least one row
    // has that id.
    return model.id > 0 && new Select(Method.count()).from(AvailableDateEntity.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final void loadFromCursor(Cursor cursor, AvailableDateEntity model) {
    int columnIndex_id = cursor.getColumnIndex("id");
    // A missing column (index -1) or SQL null falls back to the defaults: id 0, null strings and
    // isDeleted false.
    if (columnIndex_id != -1 && !cursor.isNull(columnIndex_id)) {
      model.id = cursor.getLong(columnIndex_id);
    } else {
      model.id = 0;
    }
    int columnIndex_driveGUID = cursor.getColumnIndex("driveGUID");
    if (columnIndex_driveGUID != -1 && !cursor.isNull(columnIndex_driveGUID)) {
      model.driveGUID = cursor.getString(columnIndex_driveGUID);
    } else {
      model.driveGUID = null;
    }
    int columnIndex_date = cursor.getColumnIndex("date");
    if (columnIndex_date != -1 && !cursor.isNull(columnIndex_date)) {
      model.date = cursor.getString(columnIndex_date);
    } else {
      model.date = null;
    }
    int columnIndex_isDeleted = cursor.getColumnIndex("isDeleted");
    if (columnIndex_isDeleted != -1 && !cursor.isNull(columnIndex_isDeleted)) {
      // Only the stored value 1 reads as true; 0, or any other integer such as 2, gives false.
      model.isDeleted = cursor.getInt(columnIndex_isDeleted) == 1;
    } else {
      model.isDeleted = false;
    }

    int columnIndex_siteGUID = cursor.getColumnIndex("siteGUID");
    // When siteGUID is missing or null the container is left unchanged, which is null on a fresh
    // newInstance.
    if (columnIndex_siteGUID != -1 && !cursor.isNull(columnIndex_siteGUID)) {
      model.locationEntityContainer = new ForeignKeyContainer<LocationEntity>(LocationEntity.class);
      model.locationEntityContainer.put("siteGUID", cursor.getString(columnIndex_siteGUID));
    }
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(AvailableDateEntity model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The primary key is id alone, so updates and deletes match on id and not on driveGUID.
    clause.and(AvailableDateEntity_Table.id.eq(model.id));
    return clause;
  }

  @Override
  public final AvailableDateEntity newInstance() {
    return new AvailableDateEntity();
  }

  @Override
  public final String getTableName() {
    return "`AvailableDates`";
  }

  @Override
  public final String getCreationQuery() {
    // ON CONFLICT REPLACE makes a second row with the same driveGUID and siteGUID delete the old
    // one; the new row gets a new id. The foreign key points at the location table's siteGUID and
    // takes no action on update or delete.
    return "CREATE TABLE IF NOT EXISTS `AvailableDates`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`driveGUID` TEXT,`date` TEXT,`isDeleted` INTEGER,`siteGUID` TEXT, UNIQUE(`driveGUID`,`siteGUID`) ON CONFLICT REPLACE, FOREIGN KEY(`siteGUID`) REFERENCES " + FlowManager.getTableName(LocationEntity.class) + "(`siteGUID`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final String getInsertStatementQuery() {
    // id is left out so SQLite assigns it through AUTOINCREMENT.
    return "INSERT INTO `AvailableDates`(`driveGUID`,`date`,`isDeleted`,`siteGUID`) VALUES (?,?,?,?)";
  }
}
