// Stand-in for DBFlow 3 (not served): Delete, the start of a DELETE query.
package com.raizlabs.android.dbflow.sql.language;

public class Delete {
    public <T> From<T> from(Class<T> table) {
        return new From<>("DELETE", table);
    }

    /**
     * Deletes the rows of the table matching all the conditions (every row if none are given).
     */
    public static <T> void table(Class<T> table, SQLCondition... conditions) {
        new Delete().from(table).where(conditions).query();
    }
}
