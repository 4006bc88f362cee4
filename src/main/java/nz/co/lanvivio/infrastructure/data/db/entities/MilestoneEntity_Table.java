/*
 * Holds one typed DBFlow property per milestone column, plus a converter that maps a column name
 * back to its property. MilestoneEntity_Container takes its ContentValues cursor keys from these
 * properties and builds its position equality from the position property. The fourteen names here
 * must match the strings that the container uses.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * This is generated code. Please do not modify
 */
public final class MilestoneEntity_Table {
  /**
   * Maps a (possibly quoted) column name to its property.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    // Backticks are removed before matching, so a quoted `title` resolves to the same title
    // property as plain title. Matching is an exact, case-sensitive string switch. Any name not
    // listed, such as Title, throws IllegalArgumentException instead of returning null. A null
    // columnName throws NullPointerException at replace.
    @Override
    public IProperty fromName(String columnName) {
      switch (columnName.replace("`", "")) {
        case "milestoneImageUrl": return milestoneImageUrl;
        case "milestoneThumbnailUrl": return milestoneThumbnailUrl;
        case "selfieFrameUrl": return selfieFrameUrl;
        case "selfieFrameThumbnailUrl": return selfieFrameThumbnailUrl;
        case "milestoneType": return milestoneType;
        case "title": return title;
        case "unlockedDescription": return unlockedDescription;
        case "lockedDescription": return lockedDescription;
        case "isAchieved": return isAchieved;
        case "colour": return colour;
        case "achievedDate": return achievedDate;
        case "lastModifiedDate": return lastModifiedDate;
        case "data": return data;
        case "position": return position;
        default: throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  };

  public static final Property<String> milestoneImageUrl = new Property<String>(MilestoneEntity.class, "milestoneImageUrl");

  public static final Property<String> milestoneThumbnailUrl = new Property<String>(MilestoneEntity.class, "milestoneThumbnailUrl");

  public static final Property<String> selfieFrameUrl = new Property<String>(MilestoneEntity.class, "selfieFrameUrl");

  public static final Property<String> selfieFrameThumbnailUrl = new Property<String>(MilestoneEntity.class, "selfieFrameThumbnailUrl");

  public static final Property<String> milestoneType = new Property<String>(MilestoneEntity.class, "milestoneType");

  public static final Property<String> title = new Property<String>(MilestoneEntity.class, "title");

  public static final Property<String> unlockedDescription = new Property<String>(MilestoneEntity.class, "unlockedDescription");

  public static final Property<String> lockedDescription = new Property<String>(MilestoneEntity.class, "lockedDescription");

  /**
   * isAchieved and position are IntProperty, which matches the int type that the container
   * registers and binds for them. The other twelve columns are Property<String>.
   */
  public static final IntProperty isAchieved = new IntProperty(MilestoneEntity.class, "isAchieved");

  public static final Property<String> colour = new Property<String>(MilestoneEntity.class, "colour");

  public static final Property<String> achievedDate = new Property<String>(MilestoneEntity.class, "achievedDate");

  public static final Property<String> lastModifiedDate = new Property<String>(MilestoneEntity.class, "lastModifiedDate");

  public static final Property<String> data = new Property<String>(MilestoneEntity.class, "data");

  /**
   * This is the property the container's primary condition compares against, so it alone decides
   * which stored row a container refers to.
   */
  public static final IntProperty position = new IntProperty(MilestoneEntity.class, "position");
}
