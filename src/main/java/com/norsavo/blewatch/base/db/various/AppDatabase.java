/*
 * Declares the DBFlow database ble_watch at schema version 25; migrations run when VERSION is
 * raised.
 */
package com.norsavo.blewatch.base.db.various;

import com.raizlabs.android.dbflow.annotation.Database;

@Database(version = AppDatabase.VERSION,name = AppDatabase.NAME)
public class AppDatabase {

    public final static int VERSION = 25;
    public final static String NAME = "ble_watch";

}
