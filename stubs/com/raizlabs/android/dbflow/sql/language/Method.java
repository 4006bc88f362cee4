// Stand-in for DBFlow 3 (not served): Method, an SQL function used as a selected column.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Method implements IProperty {
    private final NameAlias nameAlias;

    private Method(String query) {
        this.nameAlias = new NameAlias(query, false);
    }

    public static Method count() {
        return new Method("COUNT(*)");
    }

    @Override
    public NameAlias getNameAlias() {
        return nameAlias;
    }
}
