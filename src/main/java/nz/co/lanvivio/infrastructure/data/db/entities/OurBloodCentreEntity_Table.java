/*
 * Holds one typed property per column of the OurBloodCentres table, which the adapter uses as
 * ContentValues keys and in its key condition. PROPERTY_CONVERTER maps a column name back to its
 * property after stripping backquotes, so "`city`" and "city" both give city. Any name outside the
 * nine columns throws IllegalArgumentException.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class OurBloodCentreEntity_Table {

    public static final Property<String> donationSiteGUID = new Property<>(OurBloodCentreEntity.class, "donationSiteGUID");
    public static final Property<String> donorCentreName = new Property<>(OurBloodCentreEntity.class, "donorCentreName");
    public static final Property<String> street1 = new Property<>(OurBloodCentreEntity.class, "street1");
    public static final Property<String> street2 = new Property<>(OurBloodCentreEntity.class, "street2");
    public static final Property<String> suburb = new Property<>(OurBloodCentreEntity.class, "suburb");
    public static final Property<String> city = new Property<>(OurBloodCentreEntity.class, "city");
    public static final Property<String> phoneNumber = new Property<>(OurBloodCentreEntity.class, "phoneNumber");
    public static final Property<String> websiteURL = new Property<>(OurBloodCentreEntity.class, "websiteURL");
    /**
     * sortOrder is an IntProperty rather than a Property<String>, matching its INTEGER column and
     * the entity's int field.
     */
    public static final IntProperty sortOrder = new IntProperty(OurBloodCentreEntity.class, "sortOrder");
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String columnName) {
            // replace removes every backquote, not only the outer ones. The String switch is
            // case-sensitive, so "City" reaches the default branch and throws. A null name throws
            // NullPointerException before any case is tried.
            switch (columnName.replace("`", "")) {
                case "donationSiteGUID": return donationSiteGUID;
                case "donorCentreName": return donorCentreName;
                case "street1": return street1;
                case "street2": return street2;
                case "suburb": return suburb;
                case "city": return city;
                case "phoneNumber": return phoneNumber;
                case "websiteURL": return websiteURL;
                case "sortOrder": return sortOrder;
                default: throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    };
}
