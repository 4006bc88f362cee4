// Stand-in for DBFlow 3 (not served): Where, the conditions, grouping and order of a query, and the
// calls that run it. Models are read through their ModelAdapter (newInstance + loadFromCursor).
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {
    private final From<T> from;

    private final ConditionGroup conditions = ConditionGroup.clause();

    private final List<String> groupBy = new ArrayList<>();

    private final List<String> orderBy = new ArrayList<>();

    Where(From<T> from, SQLCondition... conditions) {
        this.from = from;
        for (SQLCondition condition : conditions) {
            this.conditions.and(condition);
        }
    }

    public Where<T> and(SQLCondition condition) {
        conditions.and(condition);
        return this;
    }

    public Where<T> or(SQLCondition condition) {
        conditions.or(condition);
        return this;
    }

    public Where<T> groupBy(NameAlias... columns) {
        for (NameAlias column : columns) {
            groupBy.add(column.getQuery());
        }
        return this;
    }

    public Where<T> orderBy(NameAlias column, boolean ascending) {
        orderBy.add(column.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    private String getQuery(List<String> args) {
        StringBuilder query = new StringBuilder(from.statement)
                .append(" FROM ").append(FlowManager.getTableName(from.table));
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            conditions.appendConditionToQuery(query, args);
        }
        if (!groupBy.isEmpty()) {
            query.append(" GROUP BY ").append(TextUtils.join(",", groupBy));
        }
        if (!orderBy.isEmpty()) {
            query.append(" ORDER BY ").append(TextUtils.join(",", orderBy));
        }
        return query.toString();
    }

    private DatabaseWrapper database() {
        return FlowManager.getDatabaseForTable(from.table).getWritableDatabase();
    }

    public List<T> queryList() {
        return query("");
    }

    public T querySingle() {
        List<T> models = query(" LIMIT 1");
        return models.isEmpty() ? null : models.get(0);
    }

    private List<T> query(String limit) {
        List<String> args = new ArrayList<>();
        String query = getQuery(args) + limit;
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.table);
        List<T> models = new ArrayList<>();
        Cursor cursor = database().getDatabase().rawQuery(query, args.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    public long count(DatabaseWrapper database) {
        List<String> args = new ArrayList<>();
        return DatabaseUtils.longForQuery(database.getDatabase(), getQuery(args), args.toArray(new String[0]));
    }

    /**
     * Runs the statement without reading rows (used for DELETE).
     */
    public void query() {
        List<String> args = new ArrayList<>();
        String query = getQuery(args);
        database().getDatabase().execSQL(query, args.toArray());
    }

    /**
     * Execute runs the query at once on the calling thread, while DBFlow runs async queries on a
     * background transaction thread.
     */
    public AsyncQuery async() {
        return new AsyncQuery(this);
    }
}
