/*
 * Alters the MilestoneEntity table by adding four TEXT URL columns and one INTEGER column,
 * position, through DBFlow's AlterTableMigration.
 */
package nz.co.lanvivio.infrastructure.data.db.migrations;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

import nz.co.lanvivio.infrastructure.data.db.entities.MilestoneEntity;

public class Migration8 extends AlterTableMigration<MilestoneEntity> {
    public Migration8(Class<MilestoneEntity> c) {
        super(c);
    }

    /**
     * Each column uses its own SQLite type. Rows that already exist get NULL in all five columns,
     * including position.
     */
    @Override
    public void onPreMigrate() {

        addColumn(SQLiteType.TEXT, "milestoneImageUrl");
        addColumn(SQLiteType.TEXT, "milestoneThumbnailUrl");
        addColumn(SQLiteType.TEXT, "selfieFrameUrl");
        addColumn(SQLiteType.TEXT, "selfieFrameThumbnailUrl");
        addColumn(SQLiteType.INTEGER, "position");
    }

}
