/*
 * Alters the LocationEntity table by adding one TEXT column, siteGUID, through DBFlow's
 * AlterTableMigration.
 */
package nz.co.lanvivio.infrastructure.data.db.migrations;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity;

public class Migration14 extends AlterTableMigration<LocationEntity> {
    public Migration14(Class<LocationEntity> c) {
        super(c);
    }

    /**
     * Rows that already exist get NULL in siteGUID.
     */
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "siteGUID");
    }
}
