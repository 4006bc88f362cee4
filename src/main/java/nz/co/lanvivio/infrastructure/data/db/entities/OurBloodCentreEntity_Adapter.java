/*
 * Maps OurBloodCentreEntity objects to and from rows of the OurBloodCentres SQLite table for
 * DBFlow's ModelAdapter. Writes go through bindToInsertValues, which bindToContentValues reuses,
 * or through bindToInsertStatement, whose positional bindings follow the column order of
 * getInsertStatementQuery. Reads go through loadFromCursor. Column keys come from
 * OurBloodCentreEntity_Table. donationSiteGUID is the only key column: getPrimaryConditionClause
 * builds its match on it, and exists turns that match into a count query. The column names written
 * out as strings in the creation query, the insert query and the cursor lookups must stay in step
 * with those properties and with each other.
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

public final class OurBloodCentreEntity_Adapter extends ModelAdapter<OurBloodCentreEntity> {

    public OurBloodCentreEntity_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition_Database) {
        super(databaseDefinition_Database);
    }

    @Override
    public final Class<OurBloodCentreEntity> getModelClass() {
        return OurBloodCentreEntity.class;
    }

    /**
     * Fills a ContentValues with all nine columns, keyed by each property's cursor key. A null
     * string field is written with putNull rather than left out, so every key is always present
     * and an update stores NULL instead of keeping the old value.
     */
    public final void bindToInsertValues(ContentValues values, OurBloodCentreEntity model) {
        if (model.donationSiteGUID != null) {
            values.put(OurBloodCentreEntity_Table.donationSiteGUID.getCursorKey(), model.donationSiteGUID);
        } else {
            values.putNull(OurBloodCentreEntity_Table.donationSiteGUID.getCursorKey());
        }
        if (model.donorCentreName != null) {
            values.put(OurBloodCentreEntity_Table.donorCentreName.getCursorKey(), model.donorCentreName);
        } else {
            values.putNull(OurBloodCentreEntity_Table.donorCentreName.getCursorKey());
        }
        if (model.street1 != null) {
            values.put(OurBloodCentreEntity_Table.street1.getCursorKey(), model.street1);
        } else {
            values.putNull(OurBloodCentreEntity_Table.street1.getCursorKey());
        }
        if (model.street2 != null) {
            values.put(OurBloodCentreEntity_Table.street2.getCursorKey(), model.street2);
        } else {
            values.putNull(OurBloodCentreEntity_Table.street2.getCursorKey());
        }
        if (model.suburb != null) {
            values.put(OurBloodCentreEntity_Table.suburb.getCursorKey(), model.suburb);
        } else {
            values.putNull(OurBloodCentreEntity_Table.suburb.getCursorKey());
        }
        if (model.city != null) {
            values.put(OurBloodCentreEntity_Table.city.getCursorKey(), model.city);
        } else {
            values.putNull(OurBloodCentreEntity_Table.city.getCursorKey());
        }
        if (model.phoneNumber != null) {
            values.put(OurBloodCentreEntity_Table.phoneNumber.getCursorKey(), model.phoneNumber);
        } else {
            values.putNull(OurBloodCentreEntity_Table.phoneNumber.getCursorKey());
        }
        if (model.websiteURL != null) {
            values.put(OurBloodCentreEntity_Table.websiteURL.getCursorKey(), model.websiteURL);
        } else {
            values.putNull(OurBloodCentreEntity_Table.websiteURL.getCursorKey());
        }
        // sortOrder is a primitive int, so it has no null case and is always written, 0 included.
        values.put(OurBloodCentreEntity_Table.sortOrder.getCursorKey(), model.sortOrder);
    }

    @Override
    public final void bindToContentValues(ContentValues values, OurBloodCentreEntity model) {
        // Updates reuse the insert mapping, so both paths write the same nine columns, the primary
        // key included.
        bindToInsertValues(values, model);
    }

    /**
     * Binds the nine fields to statement parameters 1+start through 9+start, in the same order as
     * the column list in getInsertStatementQuery. Reordering either side would store values in the
     * wrong columns. With start 0, donationSiteGUID goes to parameter 1 and sortOrder to parameter
     * 9. Null strings are bound as SQL NULL.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, OurBloodCentreEntity model, int start) {
        if (model.donationSiteGUID != null) {
            statement.bindString(1 + start, model.donationSiteGUID);
        } else {
            statement.bindNull(1 + start);
        }
        if (model.donorCentreName != null) {
            statement.bindString(2 + start, model.donorCentreName);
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
        if (model.phoneNumber != null) {
            statement.bindString(7 + start, model.phoneNumber);
        } else {
            statement.bindNull(7 + start);
        }
        if (model.websiteURL != null) {
            statement.bindString(8 + start, model.websiteURL);
        } else {
            statement.bindNull(8 + start);
        }
        // bindLong takes a long, so the int is widened; no value is lost.
        statement.bindLong(9 + start, (long) model.sortOrder);
    }

    /**
     * Assigns every field of the given model on each call, so values left over from an earlier row
     * never survive when a model is reused. getColumnIndex returns -1 when the cursor lacks the
     * column, for example when a projection leaves it out. That case and a NULL cell both give
     * null for the string fields.
     */
    @Override
    public final void loadFromCursor(Cursor cursor, OurBloodCentreEntity model) {
        int index_donationSiteGUID = cursor.getColumnIndex("donationSiteGUID");
        if (index_donationSiteGUID != -1 && !cursor.isNull(index_donationSiteGUID)) {
            model.donationSiteGUID = cursor.getString(index_donationSiteGUID);
        } else {
            model.donationSiteGUID = null;
        }
        int index_donorCentreName = cursor.getColumnIndex("donorCentreName");
        if (index_donorCentreName != -1 && !cursor.isNull(index_donorCentreName)) {
            model.donorCentreName = cursor.getString(index_donorCentreName);
        } else {
            model.donorCentreName = null;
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
        int index_phoneNumber = cursor.getColumnIndex("phoneNumber");
        if (index_phoneNumber != -1 && !cursor.isNull(index_phoneNumber)) {
            model.phoneNumber = cursor.getString(index_phoneNumber);
        } else {
            model.phoneNumber = null;
        }
        int index_websiteURL = cursor.getColumnIndex("websiteURL");
        if (index_websiteURL != -1 && !cursor.isNull(index_websiteURL)) {
            model.websiteURL = cursor.getString(index_websiteURL);
        } else {
            model.websiteURL = null;
        }
        int index_sortOrder = cursor.getColumnIndex("sortOrder");
        if (index_sortOrder != -1 && !cursor.isNull(index_sortOrder)) {
            model.sortOrder = cursor.getInt(index_sortOrder);
        } else {
            // A missing or NULL sortOrder becomes 0, the int default, so it cannot be told apart
            // from a stored 0.
            model.sortOrder = 0;
        }
    }

    @Override
    public final boolean exists(OurBloodCentreEntity model, DatabaseWrapper wrapper) {
        // Counts the rows that match the primary-key clause and returns true for any count above
        // zero.
        return new Select(Method.count()).from(OurBloodCentreEntity.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
    }

    /**
     * Matches a row by donationSiteGUID alone, so two models with the same GUID but different
     * other fields refer to the same row.
     */
    @Override
    public final ConditionGroup getPrimaryConditionClause(OurBloodCentreEntity model) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(OurBloodCentreEntity_Table.donationSiteGUID.eq(model.donationSiteGUID));
        return clause;
    }

    @Override
    public final OurBloodCentreEntity newInstance() {
        return new OurBloodCentreEntity();
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes the statement harmless when the table is already there.
        // donationSiteGUID is the primary key; every column is TEXT except sortOrder, which is
        // INTEGER.
        return "CREATE TABLE IF NOT EXISTS `OurBloodCentres`(`donationSiteGUID` TEXT,`donorCentreName` TEXT,`street1` TEXT,`street2` TEXT,`suburb` TEXT,`city` TEXT,`phoneNumber` TEXT,`websiteURL` TEXT,`sortOrder` INTEGER, PRIMARY KEY(`donationSiteGUID`));";
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `OurBloodCentres`(`donationSiteGUID`,`donorCentreName`,`street1`,`street2`,`suburb`,`city`,`phoneNumber`,`websiteURL`,`sortOrder`) VALUES (?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getTableName() {
        // The name is returned with its backquotes, the same quoting the SQL strings use.
        return "`OurBloodCentres`";
    }
}
