/*
 * Alters the SelfieFrameEntity table by adding two TEXT columns for the frame image URL and its
 * thumbnail URL, through DBFlow's AlterTableMigration.
 */
package nz.co.lanvivio.infrastructure.data.db.migrations;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameEntity;

public class Migration17 extends AlterTableMigration<SelfieFrameEntity> {
    public Migration17(Class<SelfieFrameEntity> c){

        super(c);
    }

    /**
     * Rows that already exist get NULL in both URL columns.
     */
    @Override
    public void onPreMigrate() {
        addColumn(SQLiteType.TEXT, "selfieFrameUrl");
        addColumn(SQLiteType.TEXT, "selfieFrameThumbnailUrl");
    }
}
