// Stand-in for DBFlow 3 (not served): Condition, one column compared with a value. The value is
// bound as a parameter; a null value compares with IS NULL / IS NOT NULL.
package com.raizlabs.android.dbflow.sql.language;

import java.util.Collection;
import java.util.List;

/**
 * Unlike DBFlow 3, whose Condition writes its values into the SQL text through a QueryBuilder,
 * this stub appends placeholders to a StringBuilder and collects the values as string arguments,
 * with Booleans as 1 or 0.
 */
public class Condition implements SQLCondition {
    private final NameAlias column;

    private String operation;

    private Object value;

    private Condition(NameAlias column) {
        this.column = column;
    }

    public static Condition column(NameAlias column) {
        return new Condition(column);
    }

    public Condition eq(Object value) {
        return operation("=", value);
    }

    public Condition isNot(Object value) {
        return operation("!=", value);
    }

    public Condition like(String value) {
        return operation("LIKE", value);
    }

    public Condition in(Collection<?> values) {
        return operation("IN", values);
    }

    private Condition operation(String operation, Object value) {
        this.operation = operation;
        this.value = value;
        return this;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        query.append(column.getQuery());
        if (value == null) {
            query.append(operation.equals("!=") ? " IS NOT NULL" : " IS NULL");
        } else if (value instanceof Collection) {
            query.append(" IN (");
            String separator = "";
            for (Object item : (Collection<?>) value) {
                query.append(separator).append('?');
                args.add(toArg(item));
                separator = ",";
            }
            query.append(')');
        } else {
            query.append(' ').append(operation).append(" ?");
            args.add(toArg(value));
        }
    }

    private static String toArg(Object value) {
        // Booleans are stored as 1/0.
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }
}
