// Replacement for DBFlow (not served), written from the project's callers: opens the databases and
// finds the adapter of a model class.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FlowManager {
    private static final Map<Class<?>, ModelAdapter<?>> ADAPTERS = new ConcurrentHashMap<>();

    private FlowManager() {
    }

    /** Registers the database's adapters; the file is created or upgraded on its first use. */
    public static void init(Context context, DatabaseDefinition database) {
        database.open(context);
        for (ModelAdapter<?> adapter : database.adapters) {
            ADAPTERS.put(adapter.getModelClass(), adapter);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) ADAPTERS.get(table);
        if (adapter == null) {
            throw new IllegalStateException(table.getName() + " is not registered; call FlowManager.init first");
        }
        return adapter;
    }
}
