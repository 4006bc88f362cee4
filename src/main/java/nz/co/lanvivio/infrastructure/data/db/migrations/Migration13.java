/*
 * Alters the FavouriteLocationEntity table by adding one TEXT column, siteGUID, through DBFlow's
 * AlterTableMigration.
 */
package nz.co.lanvivio.infrastructure.data.db.migrations;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import nz.co.lanvivio.infrastructure.data.db.entities.FavouriteLocationEntity;

public class Migration13 extends AlterTableMigration<FavouriteLocationEntity> {
    public Migration13(Class<FavouriteLocationEntity> c) {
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
