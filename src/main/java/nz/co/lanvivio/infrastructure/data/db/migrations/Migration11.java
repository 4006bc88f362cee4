/*
 * Alters the CampaignEntity table by adding one TEXT column, campaignGUID, through DBFlow's
 * AlterTableMigration.
 */
package nz.co.lanvivio.infrastructure.data.db.migrations;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import nz.co.lanvivio.infrastructure.data.db.entities.CampaignEntity;

public class Migration11 extends AlterTableMigration<CampaignEntity> {
    public Migration11(Class<CampaignEntity> c) {
        super(c);
    }

    /**
     * Rows that already exist get NULL in campaignGUID.
     */
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "campaignGUID");
    }
}
