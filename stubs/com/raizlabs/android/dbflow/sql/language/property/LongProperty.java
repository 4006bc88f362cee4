// Stand-in for DBFlow 3 (not served): LongProperty, a column holding Long values.
package com.raizlabs.android.dbflow.sql.language.property;

public class LongProperty extends Property<Long> {
    public LongProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }
}
