// Replacement for DBFlow (not served), written from the project's callers: a WHERE condition and its
// bind arguments.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class Operator {
    final StringBuilder sql = new StringBuilder();
    final List<String> args = new ArrayList<>();

    Operator() {
    }

    public Operator(String condition, Object value) {
        sql.append(condition);
        args.add(String.valueOf(value));
    }
}
