// Replacement for DBFlow (not served), written from the project's callers: the SQLite column type of
// a Java type.
package com.raizlabs.android.dbflow.sql;

public enum SQLiteType {
    INTEGER, REAL, TEXT;

    /** className is a boxed Java type's name, e.g. Long.class.getName(). */
    public static SQLiteType get(String className) {
        switch (className) {
            case "java.lang.Float":
            case "java.lang.Double":
                return REAL;
            case "java.lang.String":
                return TEXT;
            default:
                return INTEGER;
        }
    }
}
