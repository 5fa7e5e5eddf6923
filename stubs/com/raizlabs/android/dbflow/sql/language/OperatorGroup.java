// Replacement for DBFlow (not served), written from the project's callers: conditions joined by AND.
package com.raizlabs.android.dbflow.sql.language;

public class OperatorGroup extends Operator {
    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    public OperatorGroup and(Operator condition) {
        sql.append(sql.length() == 0 ? "(" : " AND (").append(condition.sql).append(')');
        args.addAll(condition.args);
        return this;
    }
}
