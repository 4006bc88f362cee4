/*
 * Simulates a device that kept a version 6 database file. The test writes that file with plain
 * SQLite, then lets DBFlow open it. It checks that the file reaches version 9, that the
 * notification table gains the newer columns, and that the table keeps its row.
 */
package nz.co.lanvivio.infrastructure.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Select;
import java.util.ArrayList;
import java.util.List;
import nz.co.lanvivio.infrastructure.data.db.entities.NotificationHistoryEntity;
import nz.co.lanvivio.infrastructure.data.db.entities.SelfieFrameEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @Test
    public void version6DatabaseGainsTheColumnsOfVersions7And9AndKeepsItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        // The application opened version 9 at start; a device updated from version 6 has this file instead.
        context.deleteDatabase("LanviVioDb.db");
        // The version 6 notification table is written here with one row, to show that the upgrade
        // keeps existing data.
        SQLiteDatabase old = context.openOrCreateDatabase("LanviVioDb.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE `NotificationHistories`(`notificationDate` TEXT,`notificationTypeId` INTEGER,`title` TEXT,"
                + "`text` TEXT,`appNavigateTo` TEXT,`viewed` INTEGER,`webNavigateTo` TEXT)");
        old.execSQL("INSERT INTO `NotificationHistories` VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{"2020-01-01", 1, "Thanks", "", "", 1, ""});
        // Marking the file as version 6 makes opening it run the upgrade steps up to version 9.
        old.setVersion(6);
        old.close();

        FlowManager.init(new FlowConfig.Builder(context).build());

        // Asking for the writable database opens the file, so the upgrade has run by the time the
        // version is read.
        SQLiteDatabase db = FlowManager.getDatabaseForTable(NotificationHistoryEntity.class).getWritableDatabase().getDatabase();
        assertEquals(9, db.getVersion());
        List<String> columns = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(`NotificationHistories`)", null)) {
            while (c.moveToNext()) columns.add(c.getString(c.getColumnIndexOrThrow("name")));
        }
        // The column list is the failure message, so a missing column shows what the table does
        // have.
        assertTrue(columns.toString(), columns.contains("milestoneId") && columns.contains("notificationCentreGUID") && columns.contains("milestoneThumbnailUrl"));
        NotificationHistoryEntity kept = new Select().from(NotificationHistoryEntity.class).queryList().get(0);
        assertEquals("Thanks", kept.getTitle());
        // The old row has no value in a column the upgrade added.
        assertNull(kept.getNotificationCentreGUID());
        // Querying the selfie frame table would fail if the upgrade had not created it; it should
        // exist and be empty.
        assertEquals(0, new Select().from(SelfieFrameEntity.class).queryList().size());
    }
}
