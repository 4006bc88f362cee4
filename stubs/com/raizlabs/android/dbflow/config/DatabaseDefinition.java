// Stand-in for DBFlow 3 (not served): DatabaseDefinition. The generated subclass fills the maps and
// names the database; this base opens it with SQLiteOpenHelper, creates every table from its
// adapter and runs the migrations registered for each version passed on upgrade.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DatabaseDefinition {
    protected final Map<Integer, List<Migration>> migrationMap = new HashMap<>();

    protected final List<Class<?>> models = new ArrayList<>();

    protected final Map<String, Class<?>> modelTableNames = new HashMap<>();

    protected final Map<Class<?>, ModelAdapter<?>> modelAdapters = new HashMap<>();

    protected final Map<Class<?>, ModelContainerAdapter<?>> modelContainerAdapters = new HashMap<>();

    private SQLiteOpenHelper helper;

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public abstract boolean isForeignKeysSupported();

    public abstract boolean isInMemory();

    public ModelAdapter<?> getModelAdapterForTable(Class<?> table) {
        return modelAdapters.get(table);
    }

    public DatabaseWrapper getWritableDatabase() {
        return new DatabaseWrapper(helper.getWritableDatabase());
    }

    void open(Context context) {
        String fileName = isInMemory() ? null : getDatabaseName() + ".db";
        helper = new SQLiteOpenHelper(context, fileName, null, getDatabaseVersion()) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                if (isForeignKeysSupported()) {
                    db.setForeignKeyConstraintsEnabled(true);
                }
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DatabaseWrapper wrapper = new DatabaseWrapper(db);
                // Migrations run before the tables are created and outside any transaction, while
                // DBFlow creates the tables first and then runs each migration's onPreMigrate,
                // migrate and onPostMigrate inside one transaction.
                for (int version = oldVersion + 1; version <= newVersion; version++) {
                    List<Migration> migrations = migrationMap.get(version);
                    if (migrations != null) {
                        for (Migration migration : migrations) {
                            migration.onPreMigrate();
                            migration.migrate(wrapper);
                        }
                    }
                }
                // Tables new in this version are created whole.
                createTables(db);
            }
        };
        helper.getWritableDatabase();
    }

    private void createTables(SQLiteDatabase db) {
        for (Class<?> model : models) {
            db.execSQL(modelAdapters.get(model).getCreationQuery());
        }
    }
}
