/*
 * Holds the typed Property for the single siteGUID column of FavouriteLocations. The adapter and
 * container use it for keys and conditions. PROPERTY_CONVERTER maps a column name back to that
 * Property.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class FavouriteLocationEntity_Table {
  public static final Property<String> siteGUID = new Property<String>(FavouriteLocationEntity.class, "siteGUID");

  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      // After backticks are removed, only the exact name "siteGUID" resolves. Any other name
      // throws IllegalArgumentException.
      switch (columnName.replace("`", "")) {
        case "siteGUID": return siteGUID;
        default: throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  };
}
