// Stand-in for DBFlow 3 (not served): BaseContentProvider. The project only uses its member type
// PropertyConverter, inherited from PropertyConverterHolder.
package com.raizlabs.android.dbflow.runtime;

public abstract class BaseContentProvider implements PropertyConverterHolder {
}
