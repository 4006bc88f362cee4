// Stand-in for DBFlow 3 (not served): AlterTableMigration. Columns named in onPreMigrate() are
// added to the model's table with ALTER TABLE ... ADD COLUMN.
package com.raizlabs.android.dbflow.sql.migration;

import android.database.DatabaseUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class AlterTableMigration<T> implements Migration {
    private final Class<T> table;

    private final List<String> columnDefinitions = new ArrayList<>();

    public AlterTableMigration(Class<T> table) {
        this.table = table;
    }

    @Override
    public void onPreMigrate() {
    }

    public AlterTableMigration<T> addColumn(SQLiteType type, String columnName) {
        columnDefinitions.add("`" + columnName + "` " + type.name());
        return this;
    }

    @Override
    public void migrate(DatabaseWrapper database) {
        String tableName = FlowManager.getTableName(table);
        // A table the old database lacks is created whole after the migrations; nothing to alter.
        if (DatabaseUtils.queryNumEntries(database.getDatabase(), "sqlite_master", "type = 'table' AND name = ?",
                new String[]{tableName.replace("`", "")}) == 0) {
            return;
        }
        for (String columnDefinition : columnDefinitions) {
            database.getDatabase().execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnDefinition);
        }
    }
}
