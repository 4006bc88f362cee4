/*
 * Does the same persistence work as FavouriteLocationEntity_Adapter, but reads values by column
 * name from a ModelContainer instead of an entity's fields. The constructor registers the siteGUID
 * column type in columnMap. The bind and exists methods then fetch "siteGUID" as a string from the
 * container and write it to ContentValues, the insert statement or the key condition. The name
 * "siteGUID" must match across columnMap, these lookups and the table column.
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

public final class FavouriteLocationEntity_Container extends ModelContainerAdapter<FavouriteLocationEntity> {
  public FavouriteLocationEntity_Container(DatabaseHolder holder,
      DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    // Records that siteGUID is a String column, so containers handled by this adapter can look up
    // its type by name.
    columnMap.put("siteGUID", String.class);
  }

  @Override
  public final Class<FavouriteLocationEntity> getModelClass() {
    return FavouriteLocationEntity.class;
  }

  public final void bindToInsertValues(ContentValues contentValues,
      ModelContainer<FavouriteLocationEntity, ?> model) {
    // The value is fetched by name rather than from a field, so a container with no siteGUID
    // yields null, which is written as SQL NULL.
    String siteGUID = model.getStringValue("siteGUID");
      if (siteGUID != null) {
        contentValues.put(FavouriteLocationEntity_Table.siteGUID.getCursorKey(), siteGUID);
      } else {
        contentValues.putNull(FavouriteLocationEntity_Table.siteGUID.getCursorKey());
      }
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues,
      ModelContainer<FavouriteLocationEntity, ?> model) {
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement databaseStatement,
      ModelContainer<FavouriteLocationEntity, ?> model, int start) {
    String siteGUID = model.getStringValue("siteGUID");
      if (siteGUID != null) {
        databaseStatement.bindString(start + 1, siteGUID);
      } else {
        databaseStatement.bindNull(start + 1);
      }
  }

  @Override
  public final boolean exists(ModelContainer<FavouriteLocationEntity, ?> model,
      DatabaseWrapper databaseWrapper) {
    // Same COUNT-based existence check as the entity adapter, keyed on the container's siteGUID.
    return new Select(Method.count()).from(FavouriteLocationEntity.class).where(getPrimaryConditionClause(model)).count(databaseWrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(
      ModelContainer<FavouriteLocationEntity, ?> model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The key condition is built from the container value, so a container and an entity with the
    // same GUID match the same row.
    clause.and(FavouriteLocationEntity_Table.siteGUID.eq(model.getStringValue("siteGUID")));
    return clause;
  }
}
