// Stand-in for DBFlow 3 (not served): ModelContainer, a model's column values keyed by column
// name, as the generated _Container adapters read them.
package com.raizlabs.android.dbflow.structure.container;

public interface ModelContainer<T, DataClass> {
    String getStringValue(String key);

    int getIntValue(String key);

    Integer getIntegerValue(String key);

    double getDbleValue(String key);

    Boolean getBooleanValue(String key);
}
