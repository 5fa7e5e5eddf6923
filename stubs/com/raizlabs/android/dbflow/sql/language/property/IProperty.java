// Replacement for DBFlow (not served), written from the project's callers: the type of a table's
// column list.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
}
