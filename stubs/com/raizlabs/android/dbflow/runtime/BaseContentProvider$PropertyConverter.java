// Stand-in for DBFlow 3 (not served): the content provider's PropertyConverter. Three generated
// _Table files name it by its binary name, BaseContentProvider$PropertyConverter, so it is a
// top-level type of that name; BaseContentProvider.PropertyConverter (see PropertyConverterHolder)
// extends it for the other _Table files.
package com.raizlabs.android.dbflow.runtime;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public interface BaseContentProvider$PropertyConverter {
    /**
     * The property of the given column; none is known unless a table overrides this.
     */
    default IProperty fromName(String columnName) {
        return null;
    }
}
