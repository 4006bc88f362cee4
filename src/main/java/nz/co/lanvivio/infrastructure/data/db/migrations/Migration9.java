/*
 * Alters the AppointmentDetailsEntity table by adding two TEXT columns, appointmentGUID and
 * donationSiteGUID, through DBFlow's AlterTableMigration.
 */
package nz.co.lanvivio.infrastructure.data.db.migrations;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import nz.co.lanvivio.infrastructure.data.db.entities.AppointmentDetailsEntity;

public class Migration9 extends AlterTableMigration<AppointmentDetailsEntity> {
    public Migration9(Class<AppointmentDetailsEntity> c) {
        super(c);
    }
    /**
     * Rows that already exist get NULL in both new columns.
     */
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "appointmentGUID");
        addColumn(SQLiteType.TEXT, "donationSiteGUID");
    }
}
