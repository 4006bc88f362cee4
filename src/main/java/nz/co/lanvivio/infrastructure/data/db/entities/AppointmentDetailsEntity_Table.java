/*
 * Declares one typed DBFlow Property per AppointmentDetailsEntity column, used to build query
 * conditions such as the adapter's primary-key clause. A converter also turns a column name back
 * into its Property. Each property's name string matches the column name in the adapter's creation
 * query and cursor lookups, so renaming a column means changing it in every one of those places.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * This is generated code. Please do not modify
 */
public final class AppointmentDetailsEntity_Table {
  /**
   * The adapter uses this both as a ContentValues key through getCursorKey and in the equality
   * condition that identifies a row.
   */
  public static final Property<String> appointmentGUID = new Property<String>(AppointmentDetailsEntity.class, "appointmentGUID");

  public static final Property<String> donationSiteGUID = new Property<String>(AppointmentDetailsEntity.class, "donationSiteGUID");

  public static final Property<Integer> donationSiteId = new Property<Integer>(AppointmentDetailsEntity.class, "donationSiteId");

  public static final Property<String> appointmentDateTime = new Property<String>(AppointmentDetailsEntity.class, "appointmentDateTime");

  public static final Property<String> donationSiteName = new Property<String>(AppointmentDetailsEntity.class, "donationSiteName");

  public static final Property<String> typeOfSite = new Property<String>(AppointmentDetailsEntity.class, "typeOfSite");

  public static final Property<String> addressLine1 = new Property<String>(AppointmentDetailsEntity.class, "addressLine1");

  public static final Property<String> addressLine2 = new Property<String>(AppointmentDetailsEntity.class, "addressLine2");

  public static final Property<String> suburb = new Property<String>(AppointmentDetailsEntity.class, "suburb");

  public static final Property<String> city = new Property<String>(AppointmentDetailsEntity.class, "city");

  public static final Property<String> donationType = new Property<String>(AppointmentDetailsEntity.class, "donationType");

  /**
   * Typed Boolean although the column is INTEGER; the adapter converts between the two.
   */
  public static final Property<Boolean> reservedOnly = new Property<Boolean>(AppointmentDetailsEntity.class, "reservedOnly");

  public static final Property<String> phoneNumber = new Property<String>(AppointmentDetailsEntity.class, "phoneNumber");

  public static final Property<Double> latitude = new Property<Double>(AppointmentDetailsEntity.class, "latitude");

  public static final Property<Double> longitude = new Property<Double>(AppointmentDetailsEntity.class, "longitude");

  /**
   * Also typed Boolean over an INTEGER column; the adapter stores it as 1 or 0 and reads only 1 as
   * true.
   */
  public static final Property<Boolean> canReschedule = new Property<Boolean>(AppointmentDetailsEntity.class, "canReschedule");

  /**
   * A single shared static instance that keeps no state, so one converter serves every lookup.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    // Maps a (possibly quoted) column name to its property
    @Override
    public IProperty fromName(String columnName) {
      // Strips every backtick before matching, so "`city`" and "city" both return city. Matching
      // is case-sensitive, so "City" falls through to the default. A null columnName throws
      // NullPointerException at this call.
      switch (columnName.replace("`", "")) {
        case "appointmentGUID":
          return appointmentGUID;
        case "donationSiteGUID":
          return donationSiteGUID;
        case "donationSiteId":
          return donationSiteId;
        case "appointmentDateTime":
          return appointmentDateTime;
        case "donationSiteName":
          return donationSiteName;
        case "typeOfSite":
          return typeOfSite;
        case "addressLine1":
          return addressLine1;
        case "addressLine2":
          return addressLine2;
        case "suburb":
          return suburb;
        case "city":
          return city;
        case "donationType":
          return donationType;
        case "reservedOnly":
          return reservedOnly;
        case "phoneNumber":
          return phoneNumber;
        case "latitude":
          return latitude;
        case "longitude":
          return longitude;
        case "canReschedule":
          return canReschedule;
        // Any name outside the sixteen columns gives null rather than an exception, so callers
        // must check the result.
        default:
          return null;
      }
    }
  };
}
