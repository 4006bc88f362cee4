/*
 * Holds one typed DBFlow Property per TeamEntity column for building queries, plus a converter
 * that resolves a column name string back to its Property. Column names are case-sensitive here.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class TeamEntity_Table {
  public static final Property<String> donationGroupGUID = new Property<String>(TeamEntity.class, "donationGroupGUID");

  public static final Property<String> teamRedName = new Property<String>(TeamEntity.class, "teamRedName");

  public static final Property<String> street1 = new Property<String>(TeamEntity.class, "street1");

  public static final Property<String> street2 = new Property<String>(TeamEntity.class, "street2");

  public static final Property<String> suburb = new Property<String>(TeamEntity.class, "suburb");

  public static final Property<String> city = new Property<String>(TeamEntity.class, "city");

  public static final Property<String> region = new Property<String>(TeamEntity.class, "region");

  public static final Property<Integer> totalMembers = new Property<Integer>(TeamEntity.class, "totalMembers");

  public static final Property<Integer> totalWholeBlood = new Property<Integer>(TeamEntity.class, "totalWholeBlood");

  public static final Property<Integer> totalPlasma = new Property<Integer>(TeamEntity.class, "totalPlasma");

  public static final Property<Integer> totalPlatelet = new Property<Integer>(TeamEntity.class, "totalPlatelet");

  public static final Property<Integer> livesSaved = new Property<Integer>(TeamEntity.class, "livesSaved");

  /**
   * Used to map a column name to its Property; backticks are stripped first, so "`city`" and
   * "city" both return city.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      // Matching is exact and case-sensitive: "City" falls to the default branch, and a null name
      // throws NullPointerException from replace before the switch is reached.
      switch (columnName.replace("`", "")) {
        case "donationGroupGUID": return donationGroupGUID;
        case "teamRedName": return teamRedName;
        case "street1": return street1;
        case "street2": return street2;
        case "suburb": return suburb;
        case "city": return city;
        case "region": return region;
        case "totalMembers": return totalMembers;
        case "totalWholeBlood": return totalWholeBlood;
        case "totalPlasma": return totalPlasma;
        case "totalPlatelet": return totalPlatelet;
        case "livesSaved": return livesSaved;
        // Any name outside the twelve columns fails fast with IllegalArgumentException instead of
        // returning null.
        default: throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  };
}
