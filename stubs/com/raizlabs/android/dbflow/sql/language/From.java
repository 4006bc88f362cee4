// Stand-in for DBFlow 3 (not served): From, a SELECT or DELETE on one model's table.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class From<T> {
    final String statement;

    final Class<T> table;

    /**
     * Takes SQL text such as "DELETE", where DBFlow's From takes the Select or Delete object.
     */
    From(String statement, Class<T> table) {
        this.statement = statement;
        this.table = table;
    }

    public Where<T> where(SQLCondition... conditions) {
        return new Where<>(this, conditions);
    }

    public Where<T> groupBy(NameAlias... columns) {
        return where().groupBy(columns);
    }

    public Where<T> orderBy(NameAlias column, boolean ascending) {
        return where().orderBy(column, ascending);
    }

    public List<T> queryList() {
        return where().queryList();
    }

    public void query() {
        where().query();
    }

    public AsyncQuery async() {
        return where().async();
    }
}
