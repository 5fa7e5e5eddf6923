// Replacement for DBFlow (not served), written from the project's callers: starts a query,
// SQLite.select().from(X.class).where(...).querySingle().
package com.raizlabs.android.dbflow.sql.language;

public final class SQLite {
    private final String head;

    private SQLite(String head) {
        this.head = head;
    }

    public static SQLite select() {
        return new SQLite("SELECT *");
    }

    public static SQLite selectCountOf() {
        return new SQLite("SELECT COUNT(*)");
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(head, table);
    }
}
