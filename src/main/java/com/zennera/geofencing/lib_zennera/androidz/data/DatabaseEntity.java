/*
 * Base class for database-backed entities that keeps the SQLiteOpenHelper given at construction
 * and returns its readable and writable databases. dumpTable turns a whole table into text: a
 * header with the table name, the row count and the column names, then one comma-separated line
 * per row.
 */
package com.zennera.geofencing.lib_zennera.androidz.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennera.geofencing.lib_zennera.javaz.interfaces.IDatabaseEntity;

import java.util.Arrays;

public abstract class DatabaseEntity<K> implements IDatabaseEntity<K> {
    final SQLiteOpenHelper helper;

    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * The table name comes from entity.getKey(), not from this object. An empty table yields just
     * the header line, because moveToFirst returns false. Any exception is printed and returned as
     * a string that starts with error.
     */
    public String dumpTable(IDatabaseEntity entity) {
        try {
            Cursor c = getReadableDatabase().rawQuery("select * from " + entity.getKey(), null);
            String msg = "Table(" + entity.getKey() + ") , Count(" + c.getCount() + "), Columns : " + Arrays.toString(c.getColumnNames()) + ":\n";
            if (c.moveToFirst()) {
                do {
                    String row = "";
                    for (String n : c.getColumnNames()) {
                        // For columns id and name and a row 1 and a, this builds 1,a, and the step
                        // below cuts it to 1,a.
                        row += c.getString(c.getColumnIndex(n)) + ",";
                    }
                    // drop the trailing comma
                    msg += row.substring(0, row.length() - 1) + "\n";
                }
                while (c.moveToNext());
            }
            c.close();
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            return "error " + e.toString();

        }

    }

    public DatabaseEntity(SQLiteOpenHelper helper) {
        this.helper = helper;
    }
}
