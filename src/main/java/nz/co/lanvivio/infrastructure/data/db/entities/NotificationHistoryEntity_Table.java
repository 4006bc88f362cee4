package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider$PropertyConverter;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Column constants for NotificationHistoryEntity. The adapters use them for ContentValues keys and
 * for the primary-key condition.
 */
public final class NotificationHistoryEntity_Table {
  public static final BaseContentProvider$PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider$PropertyConverter() {
  };

  /**
   * The name passed here is the SQL column name and must match getCreationQuery.
   */
  public static final Property<String> notificationCentreGUID = new Property<String>(NotificationHistoryEntity.class, "notificationCentreGUID");

  public static final Property<String> notificationDate = new Property<String>(NotificationHistoryEntity.class, "notificationDate");

  public static final Property<Integer> notificationTypeId = new Property<Integer>(NotificationHistoryEntity.class, "notificationTypeId");

  public static final Property<String> title = new Property<String>(NotificationHistoryEntity.class, "title");

  public static final Property<String> text = new Property<String>(NotificationHistoryEntity.class, "text");

  public static final Property<String> appNavigateTo = new Property<String>(NotificationHistoryEntity.class, "appNavigateTo");

  public static final Property<String> appointmentGUID = new Property<String>(NotificationHistoryEntity.class, "appointmentGUID");

  public static final Property<String> donationSiteGUID = new Property<String>(NotificationHistoryEntity.class, "donationSiteGUID");

  /**
   * Typed as the model's Boolean, while the stored column is an INTEGER written through the
   * Boolean converter.
   */
  public static final Property<Boolean> viewed = new Property<Boolean>(NotificationHistoryEntity.class, "viewed");

  public static final Property<String> webNavigateTo = new Property<String>(NotificationHistoryEntity.class, "webNavigateTo");

  public static final Property<String> milestoneImageUrl = new Property<String>(NotificationHistoryEntity.class, "milestoneImageUrl");

  public static final Property<String> milestoneThumbnailUrl = new Property<String>(NotificationHistoryEntity.class, "milestoneThumbnailUrl");
}
