/*
 * Alters the DonationHistoryEntity table by adding one TEXT column, donationHistoryGUID, through
 * DBFlow's AlterTableMigration.
 */
package nz.co.lanvivio.infrastructure.data.db.migrations;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import nz.co.lanvivio.infrastructure.data.db.entities.DonationHistoryEntity;

public class Migration12 extends AlterTableMigration<DonationHistoryEntity> {
    public Migration12(Class<DonationHistoryEntity> c) {
        super(c);
    }

    /**
     * Rows that already exist get NULL in this column.
     */
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "donationHistoryGUID");
    }
}
