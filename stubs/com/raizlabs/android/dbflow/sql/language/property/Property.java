// Replacement for DBFlow (not served), written from the project's callers: a column of a table, for
// building conditions.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty {
    private final String name;

    public Property(Class<?> table, String name) {
        this.name = name;
    }

    /** The column is at least value (a bind argument). */
    public Operator greaterThanOrEq(Object value) {
        return new Operator(QueryBuilder.quoteIfNeeded(name) + ">=?", value);
    }

    /** The column is below value (a bind argument). */
    public Operator lessThan(Object value) {
        return new Operator(QueryBuilder.quoteIfNeeded(name) + "<?", value);
    }

    /** The column equals value; the value goes to SQLite as a bind argument. */
    public Operator eq(Object value) {
        return new Operator(QueryBuilder.quoteIfNeeded(name) + "=?", value);
    }
}
