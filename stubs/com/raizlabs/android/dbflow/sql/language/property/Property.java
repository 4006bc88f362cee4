// Stand-in for DBFlow 3 (not served): Property, a typed column of a model's table used to build
// conditions.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.sql.language.NameAlias;

import java.util.Collection;

public class Property<V> implements IProperty {
    private final NameAlias nameAlias;

    public Property(Class<?> table, String columnName) {
        this.nameAlias = new NameAlias(columnName);
    }

    @Override
    public NameAlias getNameAlias() {
        return nameAlias;
    }

    /**
     * The quoted column name, used as the ContentValues key.
     */
    public String getCursorKey() {
        return nameAlias.getQuery();
    }

    public Condition eq(V value) {
        return Condition.column(nameAlias).eq(value);
    }

    public Condition like(String value) {
        return Condition.column(nameAlias).like(value);
    }

    public Condition in(Collection<V> values) {
        return Condition.column(nameAlias).in(values);
    }
}
