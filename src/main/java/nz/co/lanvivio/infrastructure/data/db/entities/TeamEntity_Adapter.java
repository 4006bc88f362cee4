/*
 * Maps TeamEntity to and from the Teams table for DBFlow. Writes go through bindToInsertValues,
 * which builds ContentValues keyed by column, or through bindToInsertStatement, which binds
 * positional arguments for the INSERT returned by getInsertStatementQuery. Reads go through
 * loadFromCursor, which fills an existing instance such as one from newInstance. Rows are
 * identified by donationGroupGUID, the primary key declared in getCreationQuery. The column lists
 * in the CREATE and INSERT strings, the bind positions and the cursor names must keep the same
 * order and spelling.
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

public final class TeamEntity_Adapter extends ModelAdapter<TeamEntity> {
  /**
   * databaseHolder is ignored, and only databaseDefinition is passed to the superclass.
   */
  public TeamEntity_Adapter(DatabaseHolder databaseHolder,
      DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<TeamEntity> getModelClass() {
    return TeamEntity.class;
  }

  public final void bindToInsertValues(ContentValues values, TeamEntity model) {
    // Fields are read directly rather than through getters, which works because TeamEntity keeps
    // them package-private.
    if (model.donationGroupGUID != null) {
      values.put(TeamEntity_Table.donationGroupGUID.getCursorKey(), model.donationGroupGUID);
    } else {
      // A null field becomes an explicit NULL so that an update overwrites any earlier value
      // instead of leaving it in place.
      values.putNull(TeamEntity_Table.donationGroupGUID.getCursorKey());
    }
    if (model.teamRedName != null) {
      values.put(TeamEntity_Table.teamRedName.getCursorKey(), model.teamRedName);
    } else {
      values.putNull(TeamEntity_Table.teamRedName.getCursorKey());
    }
    if (model.street1 != null) {
      values.put(TeamEntity_Table.street1.getCursorKey(), model.street1);
    } else {
      values.putNull(TeamEntity_Table.street1.getCursorKey());
    }
    if (model.street2 != null) {
      values.put(TeamEntity_Table.street2.getCursorKey(), model.street2);
    } else {
      values.putNull(TeamEntity_Table.street2.getCursorKey());
    }
    if (model.suburb != null) {
      values.put(TeamEntity_Table.suburb.getCursorKey(), model.suburb);
    } else {
      values.putNull(TeamEntity_Table.suburb.getCursorKey());
    }
    if (model.city != null) {
      values.put(TeamEntity_Table.city.getCursorKey(), model.city);
    } else {
      values.putNull(TeamEntity_Table.city.getCursorKey());
    }
    if (model.region != null) {
      values.put(TeamEntity_Table.region.getCursorKey(), model.region);
    } else {
      values.putNull(TeamEntity_Table.region.getCursorKey());
    }
    // The counts are put as Integer values and land in the INTEGER columns declared in
    // getCreationQuery.
    if (model.totalMembers != null) {
      values.put(TeamEntity_Table.totalMembers.getCursorKey(), model.totalMembers);
    } else {
      values.putNull(TeamEntity_Table.totalMembers.getCursorKey());
    }
    if (model.totalWholeBlood != null) {
      values.put(TeamEntity_Table.totalWholeBlood.getCursorKey(), model.totalWholeBlood);
    } else {
      values.putNull(TeamEntity_Table.totalWholeBlood.getCursorKey());
    }
    if (model.totalPlasma != null) {
      values.put(TeamEntity_Table.totalPlasma.getCursorKey(), model.totalPlasma);
    } else {
      values.putNull(TeamEntity_Table.totalPlasma.getCursorKey());
    }
    if (model.totalPlatelet != null) {
      values.put(TeamEntity_Table.totalPlatelet.getCursorKey(), model.totalPlatelet);
    } else {
      values.putNull(TeamEntity_Table.totalPlatelet.getCursorKey());
    }
    if (model.livesSaved != null) {
      values.put(TeamEntity_Table.livesSaved.getCursorKey(), model.livesSaved);
    } else {
      values.putNull(TeamEntity_Table.livesSaved.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, TeamEntity model) {
    // Updates reuse the insert mapping, so all twelve columns, including the key, are written on
    // every update.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, TeamEntity model, int start) {
    // Positions are 1-based plus start, and they follow the twelve placeholders in
    // getInsertStatementQuery. With start 0, donationGroupGUID binds to 1, totalMembers to 8 and
    // livesSaved to 12.
    if (model.donationGroupGUID != null) {
      statement.bindString(1 + start, model.donationGroupGUID);
    } else {
      statement.bindNull(1 + start);
    }
    if (model.teamRedName != null) {
      statement.bindString(2 + start, model.teamRedName);
    } else {
      statement.bindNull(2 + start);
    }
    if (model.street1 != null) {
      statement.bindString(3 + start, model.street1);
    } else {
      statement.bindNull(3 + start);
    }
    if (model.street2 != null) {
      statement.bindString(4 + start, model.street2);
    } else {
      statement.bindNull(4 + start);
    }
    if (model.suburb != null) {
      statement.bindString(5 + start, model.suburb);
    } else {
      statement.bindNull(5 + start);
    }
    if (model.city != null) {
      statement.bindString(6 + start, model.city);
    } else {
      statement.bindNull(6 + start);
    }
    if (model.region != null) {
      statement.bindString(7 + start, model.region);
    } else {
      statement.bindNull(7 + start);
    }
    if (model.totalMembers != null) {
      // The Integer unboxes and widens to long for bindLong. Reading it back uses getInt, which is
      // enough because the value came from an int.
      statement.bindLong(8 + start, model.totalMembers);
    } else {
      statement.bindNull(8 + start);
    }
    if (model.totalWholeBlood != null) {
      statement.bindLong(9 + start, model.totalWholeBlood);
    } else {
      statement.bindNull(9 + start);
    }
    if (model.totalPlasma != null) {
      statement.bindLong(10 + start, model.totalPlasma);
    } else {
      statement.bindNull(10 + start);
    }
    if (model.totalPlatelet != null) {
      statement.bindLong(11 + start, model.totalPlatelet);
    } else {
      statement.bindNull(11 + start);
    }
    if (model.livesSaved != null) {
      statement.bindLong(12 + start, model.livesSaved);
    } else {
      statement.bindNull(12 + start);
    }
  }

  @Override
  public final void loadFromCursor(Cursor cursor, TeamEntity model) {
    // getColumnIndex returns -1 when the cursor has no column by that name, for example when a
    // query selects only some columns.
    int index_donationGroupGUID = cursor.getColumnIndex("donationGroupGUID");
    if (index_donationGroupGUID != -1 && !cursor.isNull(index_donationGroupGUID)) {
      model.donationGroupGUID = cursor.getString(index_donationGroupGUID);
    } else {
      // An absent or NULL column sets the field to null rather than skipping it, so an instance
      // that is reused never keeps a value from an earlier row.
      model.donationGroupGUID = null;
    }
    int index_teamRedName = cursor.getColumnIndex("teamRedName");
    if (index_teamRedName != -1 && !cursor.isNull(index_teamRedName)) {
      model.teamRedName = cursor.getString(index_teamRedName);
    } else {
      model.teamRedName = null;
    }
    int index_street1 = cursor.getColumnIndex("street1");
    if (index_street1 != -1 && !cursor.isNull(index_street1)) {
      model.street1 = cursor.getString(index_street1);
    } else {
      model.street1 = null;
    }
    int index_street2 = cursor.getColumnIndex("street2");
    if (index_street2 != -1 && !cursor.isNull(index_street2)) {
      model.street2 = cursor.getString(index_street2);
    } else {
      model.street2 = null;
    }
    int index_suburb = cursor.getColumnIndex("suburb");
    if (index_suburb != -1 && !cursor.isNull(index_suburb)) {
      model.suburb = cursor.getString(index_suburb);
    } else {
      model.suburb = null;
    }
    int index_city = cursor.getColumnIndex("city");
    if (index_city != -1 && !cursor.isNull(index_city)) {
      model.city = cursor.getString(index_city);
    } else {
      model.city = null;
    }
    int index_region = cursor.getColumnIndex("region");
    if (index_region != -1 && !cursor.isNull(index_region)) {
      model.region = cursor.getString(index_region);
    } else {
      model.region = null;
    }
    int index_totalMembers = cursor.getColumnIndex("totalMembers");
    if (index_totalMembers != -1 && !cursor.isNull(index_totalMembers)) {
      // Numbers are read with getInt to match how they were written from Integer fields.
      model.totalMembers = cursor.getInt(index_totalMembers);
    } else {
      model.totalMembers = null;
    }
    int index_totalWholeBlood = cursor.getColumnIndex("totalWholeBlood");
    if (index_totalWholeBlood != -1 && !cursor.isNull(index_totalWholeBlood)) {
      model.totalWholeBlood = cursor.getInt(index_totalWholeBlood);
    } else {
      model.totalWholeBlood = null;
    }
    int index_totalPlasma = cursor.getColumnIndex("totalPlasma");
    if (index_totalPlasma != -1 && !cursor.isNull(index_totalPlasma)) {
      model.totalPlasma = cursor.getInt(index_totalPlasma);
    } else {
      model.totalPlasma = null;
    }
    int index_totalPlatelet = cursor.getColumnIndex("totalPlatelet");
    if (index_totalPlatelet != -1 && !cursor.isNull(index_totalPlatelet)) {
      model.totalPlatelet = cursor.getInt(index_totalPlatelet);
    } else {
      model.totalPlatelet = null;
    }
    int index_livesSaved = cursor.getColumnIndex("livesSaved");
    if (index_livesSaved != -1 && !cursor.isNull(index_livesSaved)) {
      model.livesSaved = cursor.getInt(index_livesSaved);
    } else {
      model.livesSaved = null;
    }
  }

  @Override
  public final boolean exists(TeamEntity model, DatabaseWrapper wrapper) {
    // Counts the rows whose donationGroupGUID equals the model's and reports true when there is at
    // least one.
    return new Select(Method.count()).from(TeamEntity.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(TeamEntity model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The clause uses donationGroupGUID alone, matching the PRIMARY KEY in getCreationQuery.
    clause.and(TeamEntity_Table.donationGroupGUID.eq(model.donationGroupGUID));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes running this again harmless when the table is already present. Because
    // donationGroupGUID is the primary key, inserting a second row with an existing GUID violates
    // the constraint, so existing teams need exists or an update instead.
    return "CREATE TABLE IF NOT EXISTS `Teams`(`donationGroupGUID` TEXT,`teamRedName` TEXT,`street1` TEXT,`street2` TEXT,`suburb` TEXT,`city` TEXT,`region` TEXT,`totalMembers` INTEGER,`totalWholeBlood` INTEGER,`totalPlasma` INTEGER,`totalPlatelet` INTEGER,`livesSaved` INTEGER, PRIMARY KEY(`donationGroupGUID`));";
  }

  @Override
  public final String getInsertStatementQuery() {
    // The twelve placeholders map to bindToInsertStatement positions 1 to 12 in the order listed
    // here.
    return "INSERT INTO `Teams`(`donationGroupGUID`,`teamRedName`,`street1`,`street2`,`suburb`,`city`,`region`,`totalMembers`,`totalWholeBlood`,`totalPlasma`,`totalPlatelet`,`livesSaved`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    // The name is wrapped in backticks, as in the CREATE and INSERT strings.
    return "`Teams`";
  }

  @Override
  public final TeamEntity newInstance() {
    // Returns an empty entity for loadFromCursor to fill.
    return new TeamEntity();
  }
}
