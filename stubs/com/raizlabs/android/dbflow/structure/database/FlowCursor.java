// Replacement for DBFlow (not served), written from the project's callers: a cursor read by column
// name, giving 0 or null where the column is missing or NULL.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FlowCursor extends CursorWrapper {
    FlowCursor(Cursor cursor) {
        super(cursor);
    }

    private boolean absent(int index) {
        return index == -1 || isNull(index);
    }

    public long getLongOrDefault(String column) {
        int index = getColumnIndex(column);
        return absent(index) ? 0 : getLong(index);
    }

    public int getIntOrDefault(String column) {
        int index = getColumnIndex(column);
        return absent(index) ? 0 : getInt(index);
    }

    public float getFloatOrDefault(String column) {
        int index = getColumnIndex(column);
        return absent(index) ? 0 : getFloat(index);
    }

    public String getStringOrDefault(String column) {
        int index = getColumnIndex(column);
        return absent(index) ? null : getString(index);
    }
}
