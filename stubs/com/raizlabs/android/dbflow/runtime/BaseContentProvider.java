// Stand-in for DBFlow 3 (not served): BaseContentProvider. The project only uses its member type
// PropertyConverter, which each generated _Table implements.
package com.raizlabs.android.dbflow.runtime;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public abstract class BaseContentProvider {
    public interface PropertyConverter {
        IProperty fromName(String columnName);
    }
}
