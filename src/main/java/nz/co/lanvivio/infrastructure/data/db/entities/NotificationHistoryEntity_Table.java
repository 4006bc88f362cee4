/*
 * Holds one typed DBFlow Property for each column of the notification history table. Both adapters
 * use these for ContentValues keys and query conditions, and a converter maps a column name back
 * to its Property.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class NotificationHistoryEntity_Table {
  /**
   * fromName strips backticks first, so both `title` and title resolve to the title Property. Any
   * other name, including one in different letter case, throws IllegalArgumentException rather
   * than returning null.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    public IProperty fromName(String columnName) {
      switch (columnName.replace("`", "")) {
        case "notificationCentreGUID": return notificationCentreGUID;
        case "notificationDate": return notificationDate;
        case "notificationTypeId": return notificationTypeId;
        case "title": return title;
        case "text": return text;
        case "appNavigateTo": return appNavigateTo;
        case "appointmentGUID": return appointmentGUID;
        case "donationSiteGUID": return donationSiteGUID;
        case "viewed": return viewed;
        case "webNavigateTo": return webNavigateTo;
        case "milestoneImageUrl": return milestoneImageUrl;
        case "milestoneThumbnailUrl": return milestoneThumbnailUrl;
        default: throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  };

  /**
   * Each Property is tied to NotificationHistoryEntity.class and named exactly as its column in
   * the creation query. Its type parameter is the Java type the model uses, not the SQLite storage
   * type.
   */
  public static final Property<String> notificationCentreGUID = new Property<String>(NotificationHistoryEntity.class, "notificationCentreGUID");

  public static final Property<String> notificationDate = new Property<String>(NotificationHistoryEntity.class, "notificationDate");

  /**
   * Integer matches the INTEGER column and the getInt and bindLong calls in the adapters.
   */
  public static final Property<Integer> notificationTypeId = new Property<Integer>(NotificationHistoryEntity.class, "notificationTypeId");

  public static final Property<String> title = new Property<String>(NotificationHistoryEntity.class, "title");

  public static final Property<String> text = new Property<String>(NotificationHistoryEntity.class, "text");

  public static final Property<String> appNavigateTo = new Property<String>(NotificationHistoryEntity.class, "appNavigateTo");

  public static final Property<String> appointmentGUID = new Property<String>(NotificationHistoryEntity.class, "appointmentGUID");

  public static final Property<String> donationSiteGUID = new Property<String>(NotificationHistoryEntity.class, "donationSiteGUID");

  /**
   * Typed Boolean although the column is INTEGER; the adapters convert between the two through the
   * Boolean type converter.
   */
  public static final Property<Boolean> viewed = new Property<Boolean>(NotificationHistoryEntity.class, "viewed");

  public static final Property<String> webNavigateTo = new Property<String>(NotificationHistoryEntity.class, "webNavigateTo");

  public static final Property<String> milestoneImageUrl = new Property<String>(NotificationHistoryEntity.class, "milestoneImageUrl");

  public static final Property<String> milestoneThumbnailUrl = new Property<String>(NotificationHistoryEntity.class, "milestoneThumbnailUrl");
}
