// Stand-in for DBFlow 3 (not served): declares the member type BaseContentProvider.PropertyConverter.
// It lives here rather than nested in BaseContentProvider, whose nested binary name would clash with
// the top-level BaseContentProvider$PropertyConverter.
package com.raizlabs.android.dbflow.runtime;

public interface PropertyConverterHolder {
    interface PropertyConverter extends BaseContentProvider$PropertyConverter {
    }
}
