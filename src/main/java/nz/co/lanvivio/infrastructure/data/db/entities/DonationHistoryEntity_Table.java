/*
 * Declares one typed String Property per DonationHistory column, tied to DonationHistoryEntity.
 * The adapter uses these for ContentValues keys and for the primary-key condition.
 * PROPERTY_CONVERTER resolves a column name string back to its Property, so code that handles only
 * column names can reach the typed column objects.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class DonationHistoryEntity_Table {
  public static final Property<String> donationHistoryGUID = new Property<String>(DonationHistoryEntity.class, "donationHistoryGUID");

  public static final Property<String> donationSiteName = new Property<String>(DonationHistoryEntity.class, "donationSiteName");

  public static final Property<String> donationDate = new Property<String>(DonationHistoryEntity.class, "donationDate");

  public static final Property<String> address1 = new Property<String>(DonationHistoryEntity.class, "address1");

  public static final Property<String> address2 = new Property<String>(DonationHistoryEntity.class, "address2");

  public static final Property<String> suburb = new Property<String>(DonationHistoryEntity.class, "suburb");

  public static final Property<String> city = new Property<String>(DonationHistoryEntity.class, "city");

  public static final Property<String> donationType = new Property<String>(DonationHistoryEntity.class, "donationType");

  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      // Backticks are stripped first, so "`city`" and "city" both resolve to the same property.
      // Matching is exact and case-sensitive, and any other name throws IllegalArgumentException.
      // A null columnName fails in replace with a NullPointerException before the switch is
      // reached.
      switch (columnName.replace("`", "")) {
        case "donationHistoryGUID": return donationHistoryGUID;
        case "donationSiteName": return donationSiteName;
        case "donationDate": return donationDate;
        case "address1": return address1;
        case "address2": return address2;
        case "suburb": return suburb;
        case "city": return city;
        case "donationType": return donationType;
        default: throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  };
}
