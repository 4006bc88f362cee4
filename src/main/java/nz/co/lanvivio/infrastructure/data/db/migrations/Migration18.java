/*
 * Alters the TeamEntity table by adding the TEXT column donationGroupGUID, which
 * TeamEntity_Container uses as its key.
 */
package nz.co.lanvivio.infrastructure.data.db.migrations;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import nz.co.lanvivio.infrastructure.data.db.entities.TeamEntity;

public class Migration18 extends AlterTableMigration<TeamEntity> {

    public Migration18(Class<TeamEntity> c) {
        super(c);
    }

    /**
     * Rows that already exist get NULL in this key column.
     */
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "donationGroupGUID");
    }
}
