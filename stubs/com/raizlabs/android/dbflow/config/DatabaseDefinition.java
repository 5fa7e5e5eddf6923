// Replacement for DBFlow (not served), written from the project's callers: one database, its table
// adapters and migrations, opened through SQLiteOpenHelper.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DatabaseDefinition {
    final List<ModelAdapter<?>> adapters = new ArrayList<>();
    private final Map<Integer, List<AlterTableMigration<?>>> migrations = new HashMap<>();
    private final Database database;
    private SQLiteOpenHelper helper;

    /** databaseClass carries the @Database annotation with the file name and version. */
    protected DatabaseDefinition(Class<?> databaseClass) {
        database = databaseClass.getAnnotation(Database.class);
    }

    protected void addModelAdapter(ModelAdapter<?> adapter) {
        adapters.add(adapter);
    }

    /** The migration runs when an existing database is upgraded past version - 1. */
    protected void addMigration(int version, AlterTableMigration<?> migration) {
        migrations.computeIfAbsent(version, v -> new ArrayList<>()).add(migration);
    }

    void open(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), database.name() + ".db", null, database.version()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // New tables first, then the migrations of each version passed, in order.
                createTables(db);
                for (int version = oldVersion + 1; version <= newVersion; version++) {
                    for (AlterTableMigration<?> migration : migrations.getOrDefault(version, Collections.emptyList())) {
                        migration.migrate(new DatabaseWrapper(db));
                    }
                }
            }
        };
    }

    private void createTables(SQLiteDatabase db) {
        for (ModelAdapter<?> adapter : adapters) {
            db.execSQL(adapter.getCreationQuery());
        }
    }

    public DatabaseWrapper getWritableDatabase() {
        return new DatabaseWrapper(helper.getWritableDatabase());
    }
}
