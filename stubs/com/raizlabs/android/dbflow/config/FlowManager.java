// Stand-in for DBFlow 3 (not served): FlowManager. init() builds the project's generated database
// definition (looked up by name, so this library does not depend on project classes), registers
// the Boolean <-> 1/0 converter and opens the database.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

public final class FlowManager {
    private static final String DATABASE_CLASS = "com.raizlabs.android.dbflow.config.AppDatabaseLanviVioDb_Database";

    private static final Map<Class<?>, TypeConverter<?, ?>> typeConverters = new HashMap<>();

    private static DatabaseHolder holder;

    private FlowManager() {
    }

    public static void init(FlowConfig config) {
        typeConverters.put(Boolean.class, new TypeConverter<Integer, Boolean>() {
            @Override
            public Integer getDBValue(Boolean model) {
                return model == null ? null : model ? 1 : 0;
            }

            @Override
            public Boolean getModelValue(Integer data) {
                return data == null ? null : data != 0;
            }
        });
        DatabaseHolder newHolder = new DatabaseHolder();
        DatabaseDefinition database;
        try {
            database = (DatabaseDefinition) Class.forName(DATABASE_CLASS)
                    .getConstructor(DatabaseHolder.class).newInstance(newHolder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + DATABASE_CLASS, e);
        }
        // Set before opening: creation queries ask FlowManager for table names.
        holder = newHolder;
        database.open(config.context);
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return holder.getDatabaseForTable(table);
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return (ModelAdapter<T>) getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).getTableName();
    }

    public static TypeConverter getTypeConverterForClass(Class<?> type) {
        return typeConverters.get(type);
    }
}
