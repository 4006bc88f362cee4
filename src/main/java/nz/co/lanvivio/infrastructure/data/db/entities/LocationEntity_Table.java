/*
 * Holds one static Property for each column of the LocationEntities table, each tied to
 * LocationEntity.class. The adapter and the container use these for cursor keys and for the
 * siteGUID key condition. PROPERTY_CONVERTER finds the property for a given column name.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.sql.language.property.DoubleProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class LocationEntity_Table {
  public static final com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new com.raizlabs.android.dbflow.runtime.BaseContentProvider.PropertyConverter() {
    public IProperty fromName(String columnName) {
      // Backticks are removed before matching, so "`city`" and "city" both return the city
      // property; any name outside the fourteen columns throws IllegalArgumentException.
      switch (columnName.replace("`", "")) {
        case "siteGUID": return siteGUID;
        case "siteCode": return siteCode;
        case "siteName": return siteName;
        case "city": return city;
        case "postCode": return postCode;
        case "address1": return address1;
        case "address2": return address2;
        case "suburb": return suburb;
        case "region": return region;
        case "regionOrder": return regionOrder;
        case "latitude": return latitude;
        case "longitude": return longitude;
        case "typeOfSite": return typeOfSite;
        case "bloodDonationType": return bloodDonationType;
        default: throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  };

  public static final Property<String> siteGUID = new Property<String>(LocationEntity.class, "siteGUID");

  public static final Property<String> siteCode = new Property<String>(LocationEntity.class, "siteCode");

  public static final Property<String> siteName = new Property<String>(LocationEntity.class, "siteName");

  public static final Property<String> city = new Property<String>(LocationEntity.class, "city");

  public static final Property<String> postCode = new Property<String>(LocationEntity.class, "postCode");

  public static final Property<String> address1 = new Property<String>(LocationEntity.class, "address1");

  public static final Property<String> address2 = new Property<String>(LocationEntity.class, "address2");

  public static final Property<String> suburb = new Property<String>(LocationEntity.class, "suburb");

  public static final Property<String> region = new Property<String>(LocationEntity.class, "region");

  /**
   * A boxed Integer, because the column may hold NULL.
   */
  public static final Property<Integer> regionOrder = new Property<Integer>(LocationEntity.class, "regionOrder");

  /**
   * DoubleProperty types the coordinates as doubles, matching the REAL columns and the primitive
   * double fields.
   */
  public static final DoubleProperty latitude = new DoubleProperty(LocationEntity.class, "latitude");

  public static final DoubleProperty longitude = new DoubleProperty(LocationEntity.class, "longitude");

  public static final Property<String> typeOfSite = new Property<String>(LocationEntity.class, "typeOfSite");

  public static final Property<String> bloodDonationType = new Property<String>(LocationEntity.class, "bloodDonationType");

}
