// Stand-in for DBFlow 3 (not served): IntProperty, a column holding Integer values.
package com.raizlabs.android.dbflow.sql.language.property;

public class IntProperty extends Property<Integer> {
    public IntProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }
}
