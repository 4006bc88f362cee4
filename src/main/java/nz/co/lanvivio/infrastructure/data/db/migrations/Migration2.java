/*
 * Alters the AppointmentDetailsEntity table by adding one INTEGER column, canReschedule, through
 * DBFlow's AlterTableMigration.
 */
package nz.co.lanvivio.infrastructure.data.db.migrations;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import nz.co.lanvivio.infrastructure.data.db.entities.AppointmentDetailsEntity;

public class Migration2 extends AlterTableMigration<AppointmentDetailsEntity> {

    public Migration2(Class<AppointmentDetailsEntity> table) {
        super(table);
    }


    /**
     * Rows that already exist get NULL in canReschedule, not zero.
     */
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.INTEGER, "canReschedule");
    }
}
