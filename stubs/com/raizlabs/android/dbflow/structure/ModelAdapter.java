// Stand-in for DBFlow 3 (not served): ModelAdapter. The generated _Adapter classes supply the
// table's SQL and bindings; save and delete run them on the definition's database.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class ModelAdapter<T> {
    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public abstract Class<T> getModelClass();

    public abstract void bindToInsertValues(ContentValues values, T model);

    public abstract void bindToContentValues(ContentValues values, T model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract void loadFromCursor(Cursor cursor, T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract ConditionGroup getPrimaryConditionClause(T model);

    public abstract String getCreationQuery();

    public abstract String getInsertStatementQuery();

    public abstract String getTableName();

    public abstract T newInstance();

    /**
     * Receives the row id of a new row. Models without a generated key ignore it.
     */
    public void updateAutoIncrement(T model, Number id) {
    }

    /**
     * Updates the model's row if it exists, otherwise inserts it.
     */
    public void save(T model) {
        DatabaseWrapper wrapper = databaseDefinition.getWritableDatabase();
        SQLiteDatabase database = wrapper.getDatabase();
        // DBFlow's save falls back to an insert when the update matches no row and then notifies
        // model listeners, while this stub does neither.
        if (exists(model, wrapper)) {
            ContentValues values = new ContentValues();
            bindToContentValues(values, model);
            StringBuilder where = new StringBuilder();
            List<String> args = new ArrayList<>();
            getPrimaryConditionClause(model).appendConditionToQuery(where, args);
            database.update(getTableName(), values, where.toString(), args.toArray(new String[0]));
        } else {
            SQLiteStatement statement = database.compileStatement(getInsertStatementQuery());
            try {
                bindToInsertStatement(new DatabaseStatement(statement), model, 0);
                updateAutoIncrement(model, statement.executeInsert());
            } finally {
                statement.close();
            }
        }
    }

    public void delete(T model) {
        new Delete().from(getModelClass()).where(getPrimaryConditionClause(model)).query();
    }
}
