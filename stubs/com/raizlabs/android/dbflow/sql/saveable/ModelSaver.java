// Replacement for DBFlow (not served), written from the project's callers: saves and deletes one
// model through its adapter's statements.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public abstract class ModelSaver<T> {
    protected ModelAdapter<T> modelAdapter;

    public void setModelAdapter(ModelAdapter<T> modelAdapter) {
        this.modelAdapter = modelAdapter;
    }

    /** Updates the model's row if it exists, else inserts it. */
    public boolean save(T model) {
        DatabaseWrapper database = modelAdapter.getDatabaseDefinition().getWritableDatabase();
        if (modelAdapter.exists(model, database)) {
            try (DatabaseStatement statement = database.compileStatement(modelAdapter.getUpdateStatementQuery())) {
                modelAdapter.bindToUpdateStatement(statement, model);
                return statement.executeUpdateDelete() > 0;
            }
        }
        return insert(model, database) > 0;
    }

    public boolean delete(T model) {
        DatabaseWrapper database = modelAdapter.getDatabaseDefinition().getWritableDatabase();
        try (DatabaseStatement statement = database.compileStatement(modelAdapter.getDeleteStatementQuery())) {
            modelAdapter.bindToDeleteStatement(statement, model);
            return statement.executeUpdateDelete() > 0;
        }
    }

    /** Returns the new row's id, or -1. */
    protected abstract long insert(T model, DatabaseWrapper database);
}
