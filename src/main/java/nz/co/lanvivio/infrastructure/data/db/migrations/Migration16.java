/*
 * Alters the OurBloodCentreEntity table by adding one TEXT column, donationSiteGUID, through
 * DBFlow's AlterTableMigration.
 */
package nz.co.lanvivio.infrastructure.data.db.migrations;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import nz.co.lanvivio.infrastructure.data.db.entities.OurBloodCentreEntity;

public class Migration16 extends AlterTableMigration<OurBloodCentreEntity> {
    public Migration16(Class<OurBloodCentreEntity> c) {
        super(c);
    }

    /**
     * Rows that already exist get NULL in donationSiteGUID.
     */
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "donationSiteGUID");
    }
}
