// Stand-in for DBFlow 3 (not served): SQLite column types used by the migrations.
package com.raizlabs.android.dbflow.sql;

public enum SQLiteType {
    INTEGER,
    TEXT
}
