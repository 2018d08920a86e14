// Stand-in for New Relic's SQLiteInstrumentation: does the plain SQLiteDatabase calls it wraps.
package com.newrelic.agent.android.instrumentation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteInstrumentation {

    public static void execSQL(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    public static long insert(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public static int delete(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }
}
