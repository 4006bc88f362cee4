// Stand-in for DBFlow 3 (not served): NameAlias, a column name (or raw SQL term) as it appears in
// a query.
package com.raizlabs.android.dbflow.sql.language;

public class NameAlias {
    private final String name;

    private final boolean quoted;

    public NameAlias(String name) {
        this(name, true);
    }

    NameAlias(String name, boolean quoted) {
        this.name = name;
        this.quoted = quoted;
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return quoted ? "`" + name + "`" : name;
    }
}
