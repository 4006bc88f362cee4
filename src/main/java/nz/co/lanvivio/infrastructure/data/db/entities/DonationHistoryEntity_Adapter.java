/*
 * Maps DonationHistoryEntity objects to and from the `DonationHistory` SQLite table for DBFlow's
 * ModelAdapter. Writes go either into ContentValues through bindToContentValues, which delegates
 * to bindToInsertValues, or onto the prepared statement from getInsertStatementQuery through
 * bindToInsertStatement. Reads go through loadFromCursor into an entity from newInstance. All
 * eight columns are TEXT and all eight fields are Strings, so a null field is written as SQL NULL
 * and read back as null. Rows are identified only by donationHistoryGUID, which
 * getPrimaryConditionClause turns into the WHERE clause that exists counts against.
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

public final class DonationHistoryEntity_Adapter extends ModelAdapter<DonationHistoryEntity> {
  /**
   * Creates an Adapter with the specified {@link DatabaseDefinition}
   */
  public DonationHistoryEntity_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<DonationHistoryEntity> getModelClass() {
    return DonationHistoryEntity.class;
  }

  /**
   * Keys come from the DonationHistoryEntity_Table properties, so they stay in step with the
   * column names. putNull is used rather than skipping the key, so each of the eight columns is
   * always present in the ContentValues.
   */
  public final void bindToInsertValues(ContentValues values, DonationHistoryEntity model) {
    if (model.donationHistoryGUID != null) {
      values.put(DonationHistoryEntity_Table.donationHistoryGUID.getCursorKey(), model.donationHistoryGUID);
    } else {
      values.putNull(DonationHistoryEntity_Table.donationHistoryGUID.getCursorKey());
    }
    if (model.donationSiteName != null) {
      values.put(DonationHistoryEntity_Table.donationSiteName.getCursorKey(), model.donationSiteName);
    } else {
      values.putNull(DonationHistoryEntity_Table.donationSiteName.getCursorKey());
    }
    if (model.donationDate != null) {
      values.put(DonationHistoryEntity_Table.donationDate.getCursorKey(), model.donationDate);
    } else {
      values.putNull(DonationHistoryEntity_Table.donationDate.getCursorKey());
    }
    if (model.address1 != null) {
      values.put(DonationHistoryEntity_Table.address1.getCursorKey(), model.address1);
    } else {
      values.putNull(DonationHistoryEntity_Table.address1.getCursorKey());
    }
    if (model.address2 != null) {
      values.put(DonationHistoryEntity_Table.address2.getCursorKey(), model.address2);
    } else {
      values.putNull(DonationHistoryEntity_Table.address2.getCursorKey());
    }
    if (model.suburb != null) {
      values.put(DonationHistoryEntity_Table.suburb.getCursorKey(), model.suburb);
    } else {
      values.putNull(DonationHistoryEntity_Table.suburb.getCursorKey());
    }
    if (model.city != null) {
      values.put(DonationHistoryEntity_Table.city.getCursorKey(), model.city);
    } else {
      values.putNull(DonationHistoryEntity_Table.city.getCursorKey());
    }
    if (model.donationType != null) {
      values.put(DonationHistoryEntity_Table.donationType.getCursorKey(), model.donationType);
    } else {
      values.putNull(DonationHistoryEntity_Table.donationType.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DonationHistoryEntity model) {
    // The same values serve both insert and update, because the primary key is an ordinary field
    // included in the values rather than a database-assigned id.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DonationHistoryEntity model,
      int start) {
    // Parameters are positional and 1-based, and offsets 1 to 8 follow the column order of
    // getInsertStatementQuery. For example, with start 0 the GUID binds to parameter 1 and
    // donationType binds to parameter 8. Reordering either this method or the query string alone
    // would put values into the wrong columns.
    if (model.donationHistoryGUID != null) {
      statement.bindString(start + 1, model.donationHistoryGUID);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.donationSiteName != null) {
      statement.bindString(start + 2, model.donationSiteName);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.donationDate != null) {
      statement.bindString(start + 3, model.donationDate);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.address1 != null) {
      statement.bindString(start + 4, model.address1);
    } else {
      statement.bindNull(start + 4);
    }
    if (model.address2 != null) {
      statement.bindString(start + 5, model.address2);
    } else {
      statement.bindNull(start + 5);
    }
    if (model.suburb != null) {
      statement.bindString(start + 6, model.suburb);
    } else {
      statement.bindNull(start + 6);
    }
    if (model.city != null) {
      statement.bindString(start + 7, model.city);
    } else {
      statement.bindNull(start + 7);
    }
    if (model.donationType != null) {
      statement.bindString(start + 8, model.donationType);
    } else {
      statement.bindNull(start + 8);
    }
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DonationHistoryEntity model) {
    // getColumnIndex returns -1 when the cursor lacks the column, for example after a query that
    // selects only some columns. Such a field is set to null rather than throwing. Every field is
    // assigned on both branches, so a reused model keeps no stale values.
    int index_donationHistoryGUID = cursor.getColumnIndex("donationHistoryGUID");
    if (index_donationHistoryGUID != -1 && !cursor.isNull(index_donationHistoryGUID)) {
      model.donationHistoryGUID = cursor.getString(index_donationHistoryGUID);
    } else {
      model.donationHistoryGUID = null;
    }
    int index_donationSiteName = cursor.getColumnIndex("donationSiteName");
    if (index_donationSiteName != -1 && !cursor.isNull(index_donationSiteName)) {
      model.donationSiteName = cursor.getString(index_donationSiteName);
    } else {
      model.donationSiteName = null;
    }
    int index_donationDate = cursor.getColumnIndex("donationDate");
    if (index_donationDate != -1 && !cursor.isNull(index_donationDate)) {
      model.donationDate = cursor.getString(index_donationDate);
    } else {
      model.donationDate = null;
    }
    int index_address1 = cursor.getColumnIndex("address1");
    if (index_address1 != -1 && !cursor.isNull(index_address1)) {
      model.address1 = cursor.getString(index_address1);
    } else {
      model.address1 = null;
    }
    int index_address2 = cursor.getColumnIndex("address2");
    if (index_address2 != -1 && !cursor.isNull(index_address2)) {
      model.address2 = cursor.getString(index_address2);
    } else {
      model.address2 = null;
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
    int index_donationType = cursor.getColumnIndex("donationType");
    if (index_donationType != -1 && !cursor.isNull(index_donationType)) {
      model.donationType = cursor.getString(index_donationType);
    } else {
      model.donationType = null;
    }
  }

  @Override
  public final boolean exists(DonationHistoryEntity model, DatabaseWrapper wrapper) {
    // Runs SELECT COUNT over rows matching the primary key and reports existence as a count above
    // zero.
    return new Select(Method.count()).from(DonationHistoryEntity.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DonationHistoryEntity model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The key is the single GUID column, so equality on it alone identifies one row.
    clause.and(DonationHistoryEntity_Table.donationHistoryGUID.eq(model.donationHistoryGUID));
    return clause;
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets this statement run again without error once the table exists.
    return "CREATE TABLE IF NOT EXISTS `DonationHistory`(`donationHistoryGUID` TEXT,`donationSiteName` TEXT,`donationDate` TEXT,`address1` TEXT,`address2` TEXT,`suburb` TEXT,`city` TEXT,`donationType` TEXT, PRIMARY KEY(`donationHistoryGUID`));";
  }

  @Override
  public final String getInsertStatementQuery() {
    // The eight placeholders match offsets start+1 to start+8 in bindToInsertStatement.
    return "INSERT INTO `DonationHistory`(`donationHistoryGUID`,`donationSiteName`,`donationDate`,`address1`,`address2`,`suburb`,`city`,`donationType`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`DonationHistory`";
  }

  @Override
  public final DonationHistoryEntity newInstance() {
    // Supplies the blank entity that loadFromCursor then fills field by field.
    return new DonationHistoryEntity();
  }
}
