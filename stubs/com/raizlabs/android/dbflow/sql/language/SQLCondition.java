// Stand-in for DBFlow 3 (not served): SQLCondition, a WHERE term. It writes its SQL with ?
// placeholders and adds the matching values to args.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLCondition {
    void appendConditionToQuery(StringBuilder query, List<String> args);
}
