/*
 * Holds one typed Property per SelfieFrameEntity column for building queries, plus a converter
 * that maps a column name back to its Property. The converter strips backticks before matching, so
 * a quoted name and an unquoted one resolve to the same Property, and an unknown name throws
 * IllegalArgumentException.
 */
package nz.co.lanvivio.infrastructure.data.db.entities;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public final class SelfieFrameEntity_Table {
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      // Every backtick is removed first. For example, "`mimeType`" becomes "mimeType" and returns
      // the mimeType property.
      switch (columnName.replace("`", "")) {
        case "selfieFrameUrl": return selfieFrameUrl;
        case "selfieFrameThumbnailUrl": return selfieFrameThumbnailUrl;
        case "selfieFrameTitle": return selfieFrameTitle;
        case "mimeType": return mimeType;
        case "createdDate": return createdDate;
        case "lastModifiedDate": return lastModifiedDate;
        default: throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  };

  /**
   * The converter is declared above these fields, but it reads them only when fromName runs, and
   * by then class initialisation has set all six.
   */
  public static final Property<String> selfieFrameUrl = new Property<String>(SelfieFrameEntity.class, "selfieFrameUrl");

  public static final Property<String> selfieFrameThumbnailUrl = new Property<String>(SelfieFrameEntity.class, "selfieFrameThumbnailUrl");

  public static final Property<String> selfieFrameTitle = new Property<String>(SelfieFrameEntity.class, "selfieFrameTitle");

  public static final Property<String> mimeType = new Property<String>(SelfieFrameEntity.class, "mimeType");

  public static final Property<String> createdDate = new Property<String>(SelfieFrameEntity.class, "createdDate");

  public static final Property<String> lastModifiedDate = new Property<String>(SelfieFrameEntity.class, "lastModifiedDate");
}
