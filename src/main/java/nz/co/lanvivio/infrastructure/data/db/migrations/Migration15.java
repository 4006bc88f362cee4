/*
 * Alters the NotificationHistoryEntity table by adding five TEXT columns: three identifier columns
 * and two milestone image URL columns, all through DBFlow's AlterTableMigration.
 */
package nz.co.lanvivio.infrastructure.data.db.migrations;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import nz.co.lanvivio.infrastructure.data.db.entities.NotificationHistoryEntity;

public class Migration15 extends AlterTableMigration<NotificationHistoryEntity> {
    public Migration15(Class<NotificationHistoryEntity> c) {
        super(c);
    }

    /**
     * Each addColumn call adds its own column in the order listed. Rows that already exist get
     * NULL in all five columns.
     */
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "notificationCentreGUID");
        addColumn(SQLiteType.TEXT, "appointmentGUID");
        addColumn(SQLiteType.TEXT, "donationSiteGUID");
        addColumn(SQLiteType.TEXT, "milestoneImageUrl");
        addColumn(SQLiteType.TEXT, "milestoneThumbnailUrl");
    }
}
