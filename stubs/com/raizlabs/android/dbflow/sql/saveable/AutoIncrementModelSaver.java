// Replacement for DBFlow (not served), written from the project's callers: inserts a model whose id
// SQLite assigns, unless the model already carries one.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class AutoIncrementModelSaver<T> extends ModelSaver<T> {
    @Override
    protected long insert(T model, DatabaseWrapper database) {
        boolean hasId = modelAdapter.getAutoIncrementingId(model).longValue() > 0;
        try (DatabaseStatement statement = database.compileStatement(hasId
                ? modelAdapter.getCompiledStatementQuery() : modelAdapter.getInsertStatementQuery())) {
            if (hasId) {
                modelAdapter.bindToStatement(statement, model);
            } else {
                modelAdapter.bindToInsertStatement(statement, model, 0);
            }
            long id = statement.executeInsert();
            if (id > 0) {
                modelAdapter.updateAutoIncrement(model, id);
            }
            return id;
        }
    }
}
