// Replacement for DBFlow (not served), written from the project's callers: quotes SQL names.
package com.raizlabs.android.dbflow.sql;

public final class QueryBuilder {
    private QueryBuilder() {
    }

    /** "name" becomes "`name`"; a name already in backticks is returned as it is. */
    public static String quoteIfNeeded(String name) {
        return name.startsWith("`") ? name : "`" + name + "`";
    }
}
