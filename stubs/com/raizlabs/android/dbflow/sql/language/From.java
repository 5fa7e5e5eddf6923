// Replacement for DBFlow (not served), written from the project's callers: a query on one table,
// run through that table's adapter.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class From<T> {
    private final String head;
    private final ModelAdapter<T> adapter;
    private Operator where = new OperatorGroup();

    From(String head, Class<T> table) {
        this.head = head;
        this.adapter = FlowManager.getModelAdapter(table);
    }

    public From<T> where(Operator condition) {
        where = condition;
        return this;
    }

    /** For a count query: whether it counts at least one row. */
    public boolean hasData(DatabaseWrapper database) {
        return database.longForQuery(query(), args()) > 0;
    }

    /** The first matching row, or null. */
    public T querySingle() {
        List<T> list = query(" LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> queryList() {
        return query("");
    }

    private List<T> query(String limit) {
        List<T> list = new ArrayList<>();
        DatabaseWrapper database = adapter.getDatabaseDefinition().getWritableDatabase();
        try (FlowCursor cursor = database.rawQuery(query() + limit, args())) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        }
        return list;
    }

    private String query() {
        String sql = head + " FROM " + adapter.getTableName();
        return where.sql.length() == 0 ? sql : sql + " WHERE " + where.sql;
    }

    private String[] args() {
        return where.args.toArray(new String[0]);
    }
}
