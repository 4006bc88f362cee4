// Stand-in for DBFlow 3 (not served): ForeignKeyContainer, the key columns of a referenced row.
// load() reads that row from its table.
package com.raizlabs.android.dbflow.structure.container;

import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.LinkedHashMap;
import java.util.Map;

public class ForeignKeyContainer<T> {
    private final Class<T> table;

    private final Map<String, Object> keys = new LinkedHashMap<>();

    private T model;

    public ForeignKeyContainer(Class<T> table) {
        this.table = table;
    }

    public void setModel(T model) {
        this.model = model;
    }

    public void put(String columnName, Object value) {
        keys.put(columnName, value);
    }

    public void put(IProperty property, Object value) {
        put(property.getNameAlias().getName(), value);
    }

    public String getStringValue(String columnName) {
        Object value = keys.get(columnName);
        return value == null ? null : value.toString();
    }

    /**
     * The stored row with these keys, or null if there is none.
     */
    public T load() {
        ConditionGroup condition = ConditionGroup.clause();
        for (Map.Entry<String, Object> key : keys.entrySet()) {
            condition.and(Condition.column(new NameAlias(key.getKey())).eq(key.getValue()));
        }
        return new Select().from(table).where(condition).querySingle();
    }
}
