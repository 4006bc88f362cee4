/*
 * Holds the column properties of the campaign table, for use in typed query conditions.
 * PROPERTY_CONVERTER maps a column name to one of the seven properties after removing backticks,
 * and throws for any other name. Each constant is tied to CampaignEntity and to a column named
 * after the matching field, so renaming a field means changing both its constant and its switch
 * case.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class CampaignEntity_Table {
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    public IProperty fromName(String columnName) {
      // Backticks are removed first, so "`campaignUrl`" and "campaignUrl" return the same
      // property.
      switch (columnName.replace("`", "")) {
        case "campaignGUID": return campaignGUID;
        case "campaignTitle": return campaignTitle;
        case "campaignStatus": return campaignStatus;
        case "campaignOrder": return campaignOrder;
        case "campaignPath": return campaignPath;
        case "campaignSubtitle": return campaignSubtitle;
        case "campaignUrl": return campaignUrl;
        // An unknown name throws IllegalArgumentException instead of returning null.
        default: throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  };

  public static final Property<String> campaignGUID = new Property<String>(CampaignEntity.class, "campaignGUID");

  public static final Property<String> campaignTitle = new Property<String>(CampaignEntity.class, "campaignTitle");

  /**
   * The Boolean type only matters when building conditions on this column.
   */
  public static final Property<Boolean> campaignStatus = new Property<Boolean>(CampaignEntity.class, "campaignStatus");

  /**
   * IntProperty gives numeric comparisons, for example filtering or ordering on campaignOrder.
   */
  public static final IntProperty campaignOrder = new IntProperty(CampaignEntity.class, "campaignOrder");

  public static final Property<String> campaignPath = new Property<String>(CampaignEntity.class, "campaignPath");

  public static final Property<String> campaignSubtitle = new Property<String>(CampaignEntity.class, "campaignSubtitle");

  public static final Property<String> campaignUrl = new Property<String>(CampaignEntity.class, "campaignUrl");
}
