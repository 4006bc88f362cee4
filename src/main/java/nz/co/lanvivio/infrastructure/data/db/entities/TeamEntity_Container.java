/*
 * Maps a TeamEntity model container onto the SQLite columns DBFlow uses for that table, in both
 * directions needed for writes and lookups. The constructor records each column's Java type. The
 * insert and content-value binders then read those same twelve named values out of the container,
 * either into ContentValues or into positional statement slots. exists and
 * getPrimaryConditionClause both rely on donationGroupGUID as the row's sole identity. Every
 * binder reads values by column name, so a name in the container that differs from a name used
 * here is bound as NULL rather than raising an error.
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

public final class TeamEntity_Container extends ModelContainerAdapter<TeamEntity> {

    /**
     * Fills columnMap with column name to Java type, so the container knows which accessor type
     * each named value has; the twelve entries match the columns bound in every method below.
     */
    public TeamEntity_Container(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        columnMap.put("donationGroupGUID", String.class);
        columnMap.put("teamRedName", String.class);
        columnMap.put("street1", String.class);
        columnMap.put("street2", String.class);
        columnMap.put("suburb", String.class);
        columnMap.put("city", String.class);
        columnMap.put("region", String.class);
        columnMap.put("totalMembers", Integer.class);
        columnMap.put("totalWholeBlood", Integer.class);
        columnMap.put("totalPlasma", Integer.class);
        columnMap.put("totalPlatelet", Integer.class);
        columnMap.put("livesSaved", Integer.class);
    }

    @Override
    public final Class<TeamEntity> getModelClass() {
        return TeamEntity.class;
    }

    /**
     * Copies each container value into values under that column's cursor key; a null value is
     * stored with putNull, so every one of the twelve keys is always present and an update can
     * clear a column.
     */
    public final void bindToInsertValues(ContentValues values,
            ModelContainer<TeamEntity, ?> modelContainer) {
        String v1 = modelContainer.<String>getStringValue("donationGroupGUID");
        if (v1 != null) {
            values.put(TeamEntity_Table.donationGroupGUID.getCursorKey(), v1);
        } else {
            values.putNull(TeamEntity_Table.donationGroupGUID.getCursorKey());
        }
        String v2 = modelContainer.<String>getStringValue("teamRedName");
        if (v2 != null) {
            values.put(TeamEntity_Table.teamRedName.getCursorKey(), v2);
        } else {
            values.putNull(TeamEntity_Table.teamRedName.getCursorKey());
        }
        String v3 = modelContainer.<String>getStringValue("street1");
        if (v3 != null) {
            values.put(TeamEntity_Table.street1.getCursorKey(), v3);
        } else {
            values.putNull(TeamEntity_Table.street1.getCursorKey());
        }
        String v4 = modelContainer.<String>getStringValue("street2");
        if (v4 != null) {
            values.put(TeamEntity_Table.street2.getCursorKey(), v4);
        } else {
            values.putNull(TeamEntity_Table.street2.getCursorKey());
        }
        String v5 = modelContainer.<String>getStringValue("suburb");
        if (v5 != null) {
            values.put(TeamEntity_Table.suburb.getCursorKey(), v5);
        } else {
            values.putNull(TeamEntity_Table.suburb.getCursorKey());
        }
        String v6 = modelContainer.<String>getStringValue("city");
        if (v6 != null) {
            values.put(TeamEntity_Table.city.getCursorKey(), v6);
        } else {
            values.putNull(TeamEntity_Table.city.getCursorKey());
        }
        String v7 = modelContainer.<String>getStringValue("region");
        if (v7 != null) {
            values.put(TeamEntity_Table.region.getCursorKey(), v7);
        } else {
            values.putNull(TeamEntity_Table.region.getCursorKey());
        }
        // From here on the columns are Integer, so ContentValues keeps them as integers rather
        // than text.
        Integer v8 = modelContainer.<Integer>getIntegerValue("totalMembers");
        if (v8 != null) {
            values.put(TeamEntity_Table.totalMembers.getCursorKey(), v8);
        } else {
            values.putNull(TeamEntity_Table.totalMembers.getCursorKey());
        }
        Integer v9 = modelContainer.<Integer>getIntegerValue("totalWholeBlood");
        if (v9 != null) {
            values.put(TeamEntity_Table.totalWholeBlood.getCursorKey(), v9);
        } else {
            values.putNull(TeamEntity_Table.totalWholeBlood.getCursorKey());
        }
        Integer v10 = modelContainer.<Integer>getIntegerValue("totalPlasma");
        if (v10 != null) {
            values.put(TeamEntity_Table.totalPlasma.getCursorKey(), v10);
        } else {
            values.putNull(TeamEntity_Table.totalPlasma.getCursorKey());
        }
        Integer v11 = modelContainer.<Integer>getIntegerValue("totalPlatelet");
        if (v11 != null) {
            values.put(TeamEntity_Table.totalPlatelet.getCursorKey(), v11);
        } else {
            values.putNull(TeamEntity_Table.totalPlatelet.getCursorKey());
        }
        Integer v12 = modelContainer.<Integer>getIntegerValue("livesSaved");
        if (v12 != null) {
            values.put(TeamEntity_Table.livesSaved.getCursorKey(), v12);
        } else {
            values.putNull(TeamEntity_Table.livesSaved.getCursorKey());
        }
    }

    @Override
    public final void bindToContentValues(ContentValues values,
            ModelContainer<TeamEntity, ?> modelContainer) {
        // Content values for updates are exactly the insert values, including the
        // donationGroupGUID key column, so an update can also rewrite the key.
        bindToInsertValues(values, modelContainer);
    }

    /**
     * Binds the twelve columns to positions start + 1 through start + 12 in a fixed order, for
     * example with start 0 donationGroupGUID goes to 1 and livesSaved to 12; this order must match
     * the column order of the prepared insert statement or values land in the wrong columns.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement,
            ModelContainer<TeamEntity, ?> modelContainer, int start) {
        String v1 = modelContainer.<String>getStringValue("donationGroupGUID");
        if (v1 != null) {
            statement.bindString(start + 1, v1);
        } else {
            statement.bindNull(start + 1);
        }
        String v2 = modelContainer.<String>getStringValue("teamRedName");
        if (v2 != null) {
            statement.bindString(start + 2, v2);
        } else {
            statement.bindNull(start + 2);
        }
        String v3 = modelContainer.<String>getStringValue("street1");
        if (v3 != null) {
            statement.bindString(start + 3, v3);
        } else {
            statement.bindNull(start + 3);
        }
        String v4 = modelContainer.<String>getStringValue("street2");
        if (v4 != null) {
            statement.bindString(start + 4, v4);
        } else {
            statement.bindNull(start + 4);
        }
        String v5 = modelContainer.<String>getStringValue("suburb");
        if (v5 != null) {
            statement.bindString(start + 5, v5);
        } else {
            statement.bindNull(start + 5);
        }
        String v6 = modelContainer.<String>getStringValue("city");
        if (v6 != null) {
            statement.bindString(start + 6, v6);
        } else {
            statement.bindNull(start + 6);
        }
        String v7 = modelContainer.<String>getStringValue("region");
        if (v7 != null) {
            statement.bindString(start + 7, v7);
        } else {
            statement.bindNull(start + 7);
        }
        // Integer values are widened to long because the statement only offers bindLong for whole
        // numbers; a null is bound with bindNull at the same index so later positions do not
        // shift.
        Integer v8 = modelContainer.<Integer>getIntegerValue("totalMembers");
        if (v8 != null) {
            statement.bindLong(start + 8, v8);
        } else {
            statement.bindNull(start + 8);
        }
        Integer v9 = modelContainer.<Integer>getIntegerValue("totalWholeBlood");
        if (v9 != null) {
            statement.bindLong(start + 9, v9);
        } else {
            statement.bindNull(start + 9);
        }
        Integer v10 = modelContainer.<Integer>getIntegerValue("totalPlasma");
        if (v10 != null) {
            statement.bindLong(start + 10, v10);
        } else {
            statement.bindNull(start + 10);
        }
        Integer v11 = modelContainer.<Integer>getIntegerValue("totalPlatelet");
        if (v11 != null) {
            statement.bindLong(start + 11, v11);
        } else {
            statement.bindNull(start + 11);
        }
        Integer v12 = modelContainer.<Integer>getIntegerValue("livesSaved");
        if (v12 != null) {
            statement.bindLong(start + 12, v12);
        } else {
            statement.bindNull(start + 12);
        }
    }

    @Override
    public final boolean exists(ModelContainer<TeamEntity, ?> modelContainer,
            DatabaseWrapper wrapper) {
        // Runs a SELECT COUNT over TeamEntity filtered by the primary clause and reports true for
        // any count above zero, so duplicate rows with the same donationGroupGUID still count as
        // existing.
        return new Select(Method.count()).from(TeamEntity.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper)>0;
    }

    /**
     * Builds a clause with a single equality on donationGroupGUID taken from the container, which
     * makes that column the only key used by exists and by any update or delete that uses this
     * clause.
     */
    @Override
    public final ConditionGroup getPrimaryConditionClause(
            ModelContainer<TeamEntity, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(TeamEntity_Table.donationGroupGUID.eq(modelContainer.<String>getStringValue("donationGroupGUID")));
        return clause;
    }
}
