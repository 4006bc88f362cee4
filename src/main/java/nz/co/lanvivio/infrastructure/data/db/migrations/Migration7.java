/*
 * Alters the NotificationHistoryEntity table by adding one TEXT column, milestoneId, through
 * DBFlow's AlterTableMigration.
 */
package nz.co.lanvivio.infrastructure.data.db.migrations;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import nz.co.lanvivio.infrastructure.data.db.entities.NotificationHistoryEntity;

public class Migration7 extends AlterTableMigration<NotificationHistoryEntity> {
    public Migration7(Class<NotificationHistoryEntity> c) {
        super(c);
    }
    /**
     * Rows that already exist get NULL in milestoneId.
     */
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "milestoneId");
    }
}
