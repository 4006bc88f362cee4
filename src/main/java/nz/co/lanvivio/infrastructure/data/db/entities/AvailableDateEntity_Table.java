/*
 * Holds the column properties of the `AvailableDates` table, used to build typed conditions such
 * as the adapter's id match. PROPERTY_CONVERTER turns a column name, with or without backticks,
 * into one of these five properties.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class AvailableDateEntity_Table {
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      // Backticks are stripped, so "`date`" and "date" both match the date case.
      switch (columnName.replace("`", "")) {
        case "id": return id;
        case "driveGUID": return driveGUID;
        case "date": return date;
        case "isDeleted": return isDeleted;
        case "siteGUID": return siteGUID;
        // Any name outside the five columns throws instead of returning null.
        default: throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  };

  public static final LongProperty id = new LongProperty(AvailableDateEntity.class, "id");

  public static final Property<String> driveGUID = new Property<String>(AvailableDateEntity.class, "driveGUID");

  public static final Property<String> date = new Property<String>(AvailableDateEntity.class, "date");

  /**
   * Typed as Boolean for conditions, although the column holds the integer 1 or 0.
   */
  public static final Property<Boolean> isDeleted = new Property<Boolean>(AvailableDateEntity.class, "isDeleted");

  public static final Property<String> siteGUID = new Property<String>(AvailableDateEntity.class, "siteGUID");
}
