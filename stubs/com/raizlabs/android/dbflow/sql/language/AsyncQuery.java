// Stand-in for DBFlow 3 (not served): the async() form of a query. execute() runs it at once on the
// calling thread.
package com.raizlabs.android.dbflow.sql.language;

public class AsyncQuery {
    private final Where<?> where;

    AsyncQuery(Where<?> where) {
        this.where = where;
    }

    public void execute() {
        where.query();
    }
}
