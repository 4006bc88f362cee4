/*
 * Maps SelfieFrameEntity objects to and from rows of the SelfieFrames SQLite table, the same way
 * the blood-centre adapter does, but with six text columns and no numeric ones. selfieFrameUrl is
 * the primary key, so it alone decides whether exists finds a stored row, and two frames with the
 * same URL map to one row. Positional bindings in bindToInsertStatement follow the column order of
 * getInsertStatementQuery. The cursor lookups use the same names as the creation query.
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

public final class SelfieFrameEntity_Adapter extends ModelAdapter<SelfieFrameEntity> {

    public SelfieFrameEntity_Adapter(DatabaseHolder holder, DatabaseDefinition databaseDefinition_Database) {
        super(databaseDefinition_Database);
    }

    @Override
    public final Class<SelfieFrameEntity> getModelClass() {
        return SelfieFrameEntity.class;
    }

    /**
     * Writes all six columns, using putNull for null fields so that each key is present and an
     * update stores NULL instead of keeping the previous value. The keys come from the column
     * properties in SelfieFrameEntity_Table.
     */
    public final void bindToInsertValues(ContentValues values, SelfieFrameEntity model) {
        if (model.selfieFrameUrl != null) {
            values.put(SelfieFrameEntity_Table.selfieFrameUrl.getCursorKey(), model.selfieFrameUrl);
        } else {
            values.putNull(SelfieFrameEntity_Table.selfieFrameUrl.getCursorKey());
        }
        if (model.selfieFrameThumbnailUrl != null) {
            values.put(SelfieFrameEntity_Table.selfieFrameThumbnailUrl.getCursorKey(), model.selfieFrameThumbnailUrl);
        } else {
            values.putNull(SelfieFrameEntity_Table.selfieFrameThumbnailUrl.getCursorKey());
        }
        if (model.selfieFrameTitle != null) {
            values.put(SelfieFrameEntity_Table.selfieFrameTitle.getCursorKey(), model.selfieFrameTitle);
        } else {
            values.putNull(SelfieFrameEntity_Table.selfieFrameTitle.getCursorKey());
        }
        if (model.mimeType != null) {
            values.put(SelfieFrameEntity_Table.mimeType.getCursorKey(), model.mimeType);
        } else {
            values.putNull(SelfieFrameEntity_Table.mimeType.getCursorKey());
        }
        if (model.createdDate != null) {
            values.put(SelfieFrameEntity_Table.createdDate.getCursorKey(), model.createdDate);
        } else {
            values.putNull(SelfieFrameEntity_Table.createdDate.getCursorKey());
        }
        if (model.lastModifiedDate != null) {
            values.put(SelfieFrameEntity_Table.lastModifiedDate.getCursorKey(), model.lastModifiedDate);
        } else {
            values.putNull(SelfieFrameEntity_Table.lastModifiedDate.getCursorKey());
        }
    }

    @Override
    public final void bindToContentValues(ContentValues values, SelfieFrameEntity model) {
        // Update and insert share one mapping, so an update also rewrites selfieFrameUrl, the
        // column used to find the row.
        bindToInsertValues(values, model);
    }

    /**
     * Binds parameters 1+start through 6+start in the column order of getInsertStatementQuery.
     * With start 0, selfieFrameUrl is parameter 1 and lastModifiedDate is parameter 6. Null fields
     * become SQL NULL.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, SelfieFrameEntity model, int start) {
        if (model.selfieFrameUrl != null) {
            statement.bindString(1 + start, model.selfieFrameUrl);
        } else {
            statement.bindNull(1 + start);
        }
        if (model.selfieFrameThumbnailUrl != null) {
            statement.bindString(2 + start, model.selfieFrameThumbnailUrl);
        } else {
            statement.bindNull(2 + start);
        }
        if (model.selfieFrameTitle != null) {
            statement.bindString(3 + start, model.selfieFrameTitle);
        } else {
            statement.bindNull(3 + start);
        }
        if (model.mimeType != null) {
            statement.bindString(4 + start, model.mimeType);
        } else {
            statement.bindNull(4 + start);
        }
        if (model.createdDate != null) {
            statement.bindString(5 + start, model.createdDate);
        } else {
            statement.bindNull(5 + start);
        }
        if (model.lastModifiedDate != null) {
            statement.bindString(6 + start, model.lastModifiedDate);
        } else {
            statement.bindNull(6 + start);
        }
    }

    /**
     * Every field is assigned on each call, so reusing one model object for several rows leaves no
     * stale values. A column missing from the cursor (index -1) or holding NULL gives null. All
     * six fields are strings, so no default other than null can arise.
     */
    @Override
    public final void loadFromCursor(Cursor cursor, SelfieFrameEntity model) {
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
        int index_selfieFrameTitle = cursor.getColumnIndex("selfieFrameTitle");
        if (index_selfieFrameTitle != -1 && !cursor.isNull(index_selfieFrameTitle)) {
            model.selfieFrameTitle = cursor.getString(index_selfieFrameTitle);
        } else {
            model.selfieFrameTitle = null;
        }
        int index_mimeType = cursor.getColumnIndex("mimeType");
        if (index_mimeType != -1 && !cursor.isNull(index_mimeType)) {
            model.mimeType = cursor.getString(index_mimeType);
        } else {
            model.mimeType = null;
        }
        int index_createdDate = cursor.getColumnIndex("createdDate");
        if (index_createdDate != -1 && !cursor.isNull(index_createdDate)) {
            model.createdDate = cursor.getString(index_createdDate);
        } else {
            model.createdDate = null;
        }
        int index_lastModifiedDate = cursor.getColumnIndex("lastModifiedDate");
        if (index_lastModifiedDate != -1 && !cursor.isNull(index_lastModifiedDate)) {
            model.lastModifiedDate = cursor.getString(index_lastModifiedDate);
        } else {
            model.lastModifiedDate = null;
        }
    }

    @Override
    public final boolean exists(SelfieFrameEntity model, DatabaseWrapper wrapper) {
        // Runs a COUNT over SelfieFrames filtered by the URL clause and returns true when at least
        // one row matches.
        return new Select(Method.count()).from(SelfieFrameEntity.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(SelfieFrameEntity model) {
        // The match uses selfieFrameUrl only, so changing a model's URL makes it look like a
        // different row.
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(SelfieFrameEntity_Table.selfieFrameUrl.eq(model.selfieFrameUrl));
        return clause;
    }

    @Override
    public final SelfieFrameEntity newInstance() {
        return new SelfieFrameEntity();
    }

    @Override
    public final String getCreationQuery() {
        // Creates the table only when it is absent. Every column is TEXT, so the two date fields
        // are stored as the strings the entity holds, not as SQLite date values.
        return "CREATE TABLE IF NOT EXISTS `SelfieFrames`(`selfieFrameUrl` TEXT,`selfieFrameThumbnailUrl` TEXT,`selfieFrameTitle` TEXT,`mimeType` TEXT,`createdDate` TEXT,`lastModifiedDate` TEXT, PRIMARY KEY(`selfieFrameUrl`));";
    }

    @Override
    public final String getInsertStatementQuery() {
        // bindToInsertStatement fills the six placeholders by position. Adding a column means
        // adding a placeholder here and a binding at the matching position there.
        return "INSERT INTO `SelfieFrames`(`selfieFrameUrl`,`selfieFrameThumbnailUrl`,`selfieFrameTitle`,`mimeType`,`createdDate`,`lastModifiedDate`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String getTableName() {
        return "`SelfieFrames`";
    }
}
