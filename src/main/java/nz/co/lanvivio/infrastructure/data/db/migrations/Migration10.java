/*
 * Alters the AvailableDateEntity table by adding two TEXT columns, driveGUID and siteGUID, through
 * DBFlow's AlterTableMigration.
 */
package nz.co.lanvivio.infrastructure.data.db.migrations;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import nz.co.lanvivio.infrastructure.data.db.entities.AvailableDateEntity;

public class Migration10 extends AlterTableMigration<AvailableDateEntity> {
    public Migration10(Class<AvailableDateEntity> c) {
        super(c);
    }

    /**
     * Rows that already exist get NULL in both new columns.
     */
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "driveGUID");
        addColumn(SQLiteType.TEXT, "siteGUID");
    }
}
