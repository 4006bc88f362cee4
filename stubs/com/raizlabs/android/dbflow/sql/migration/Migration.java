// Stand-in for DBFlow 3 (not served): Migration, one step the database definition runs when it
// upgrades to the version the step is registered for.
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public interface Migration {
    void onPreMigrate();

    void migrate(DatabaseWrapper database);
}
