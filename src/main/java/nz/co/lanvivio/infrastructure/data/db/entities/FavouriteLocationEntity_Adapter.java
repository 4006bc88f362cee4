/*
 * Maps FavouriteLocationEntity to the one-column `FavouriteLocations` table, where siteGUID is
 * both the only data and the primary key. Writes bind siteGUID into ContentValues or into the
 * single placeholder of the insert statement. Reads copy it back from a cursor, and exists counts
 * rows with that GUID. Because the key is the whole row, inserting a site that is already a
 * favourite collides with the existing primary key. Deletion and existence checks rely only on the
 * GUID.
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

public final class FavouriteLocationEntity_Adapter
    extends ModelAdapter<FavouriteLocationEntity> {
  /**
   * Creates an Adapter with the specified {@link DatabaseDefinition}
   */
  public FavouriteLocationEntity_Adapter(DatabaseHolder holder,
      DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<FavouriteLocationEntity> getModelClass() {
    return FavouriteLocationEntity.class;
  }

  /**
   * putNull keeps the key present even when siteGUID is null.
   */
  public final void bindToInsertValues(ContentValues values,
      FavouriteLocationEntity model) {
    if (model.siteGUID != null) {
      values.put(FavouriteLocationEntity_Table.siteGUID.getCursorKey(), model.siteGUID);
    } else {
      values.putNull(FavouriteLocationEntity_Table.siteGUID.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values,
      FavouriteLocationEntity model) {
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      FavouriteLocationEntity model, int start) {
    // With start 0 the GUID binds to parameter 1, the only placeholder in getInsertStatementQuery.
    if (model.siteGUID != null) {
      statement.bindString(start + 1, model.siteGUID);
    } else {
      statement.bindNull(start + 1);
    }
  }

  @Override
  public final void loadFromCursor(Cursor cursor, FavouriteLocationEntity model) {
    // A missing column (index -1) or SQL NULL both leave siteGUID null, so a reused model never
    // keeps an older id.
    int index_siteGUID = cursor.getColumnIndex("siteGUID");
    if (index_siteGUID != -1 && !cursor.isNull(index_siteGUID)) {
      model.siteGUID = cursor.getString(index_siteGUID);
    } else {
      model.siteGUID = null;
    }
  }

  @Override
  public final boolean exists(FavouriteLocationEntity model,
      DatabaseWrapper wrapper) {
    // Existence means at least one row has this siteGUID, checked with a COUNT query on the
    // primary-key clause.
    return new Select(Method.count()).from(FavouriteLocationEntity.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(
      FavouriteLocationEntity model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(FavouriteLocationEntity_Table.siteGUID.eq(model.siteGUID));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // The primary key on siteGUID means the table holds at most one row per site GUID.
    return "CREATE TABLE IF NOT EXISTS `FavouriteLocations`(`siteGUID` TEXT, PRIMARY KEY(`siteGUID`));";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `FavouriteLocations`(`siteGUID`) VALUES (?)";
  }

  @Override
  public final String getTableName() {
    return "`FavouriteLocations`";
  }

  @Override
  public final FavouriteLocationEntity newInstance() {
    return new FavouriteLocationEntity();
  }
}
