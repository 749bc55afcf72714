/*
 * Data access for check_table built on DatabaseEntity, mapping Record objects to rows and back.
 * Writes go through toContentValues, which leaves out id and create_date so that SQLite fills
 * both. Reads go through readRecords, which turns each cursor row into a Record built from strings
 * and then closes the cursor. updateAll marks records with tryToSend "1", and deleteSent later
 * removes every row carrying that mark.
 */
package com.zennera.geofencing.ai.data_access.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennera.geofencing.core.object_factory.RecordFactory;
import com.zennera.geofencing.core.objects.Record;
import com.zennera.geofencing.lib_zennera.androidz.data.DatabaseEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class RecordDatabase extends DatabaseEntity<Record> {

    public RecordDatabase(SQLiteOpenHelper s) {
        super(s);
    }

    @Override
    public String getKey() {
        // Table name used by most queries in this class.
        return "check_table";
    }

    public void deleteAll() {
        // Removes every row. With AUTOINCREMENT, SQLite keeps its sequence counter, so later
        // inserts do not reuse old ids.
        getWritableDatabase().execSQL("delete from " + getKey());
    }

    public int count() {
        return (int) DatabaseUtils.queryNumEntries(this.getReadableDatabase(), getKey());
    }

    public void deleteFirst() {
        // The query has no ORDER BY, so "first" is whichever row SQLite returns first. On an empty
        // table nothing is deleted, and the cursor is still closed.
        Cursor cursor = getReadableDatabase().query(getKey(), null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            String s = cursor.getString(cursor.getColumnIndex("id"));
            String[] ar = {s};
            getWritableDatabase().delete(getKey(), "id=?", ar);
        }
        cursor.close();
    }

    public int deleteSent() {
        // Returns the number of rows removed; these are the rows that updateAll marked.
        return getWritableDatabase().delete(getKey(), "tryToSend=1", null);
    }

    /**
     * Every column is read as a String whatever its declared type, in the order the Record
     * constructor takes. The cursor is closed here, so callers must not use it afterwards. An
     * empty cursor yields an empty list.
     */
    public ArrayList<Record> readRecords(Cursor cursor) {
        ArrayList<Record> arrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do
                arrayList.add(new Record(
                                cursor.getString(cursor.getColumnIndex("id")),
                                cursor.getString(cursor.getColumnIndex("user_id")),
                                cursor.getString(cursor.getColumnIndex("type")),
                                cursor.getString(cursor.getColumnIndex("latitude")),
                                cursor.getString(cursor.getColumnIndex("longitude")),
                                cursor.getString(cursor.getColumnIndex("accuracy")),
                                cursor.getString(cursor.getColumnIndex("location_name")),
                                cursor.getString(cursor.getColumnIndex("check_status")),
                                cursor.getString(cursor.getColumnIndex("isSent")),
                                cursor.getString(cursor.getColumnIndex("create_date")),
                                cursor.getString(cursor.getColumnIndex("feedback")),
                                cursor.getString(cursor.getColumnIndex("task")),
                                cursor.getString(cursor.getColumnIndex("tagId")),
                                cursor.getString(cursor.getColumnIndex("tryToSend")),
                                cursor.getString(cursor.getColumnIndex("isRealTime"))
                                )
                );
            while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

    public ArrayList getAllRecords() {
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + getKey(), null);
        return readRecords(cursor);
    }

    public ContentValues toContentValues(Record record) {
        // A null name becomes "", and names are cut to the 85 characters declared for the column.
        // Example: a 100-character name is saved as its first 85 characters.
        String location_name = (record.locationName == null)? "" : record.locationName;
        if (location_name.length() > 85) {
            location_name = location_name.substring(0, 85);
        }
        // id and create_date are omitted, so inserts get generated values and updates leave both
        // unchanged.
        ContentValues values = new ContentValues();
        values.put("user_id", record.userId);
        values.put("latitude", record.latitude);
        values.put("longitude", record.longitude);
        values.put("accuracy", record.accuracy);
        values.put("location_name", location_name);
        values.put("isSent", record.isSent);
        values.put("check_status", record.checkStatus);
        values.put("feedback", record.feedback);
        values.put("task", record.task);
        values.put("type", record.type);
        values.put("tagId", record.tagId);
        values.put("tryToSend", record.tryToSend);
        values.put("isRealTime", record.isRealTime);
        return values;
    }

    public ArrayList getOldestRecords(int limit) {
        // Ascending id order returns the earliest autoincremented rows first. Locale.US keeps the
        // %d digits ASCII. Example: limit 20 gives "select * from check_table order by id limit
        // 20".
        Cursor cursor = getReadableDatabase().rawQuery(String.format(Locale.US, "select * from %s order by %s limit %d",
                getKey(), "id", limit), null);
        return readRecords(cursor);
    }

    /**
     * Unlike TagDatabase.insert, this throws on failure instead of returning -1.
     */
    public long insert(Record record) {
        SQLiteDatabase db = getWritableDatabase();
        // Returns the new row id.
        return db.insertOrThrow(getKey(), null, toContentValues(record));
    }


    /**
     * Each record is rewritten through RecordFactory with tryToSend "1" before being saved by id.
     */
    public void updateAll(List<Record> records) {
        for (Record record:records) {
            // Only the local variable is reassigned to the changed record; the entries in the
            // passed list are not replaced.
            record = RecordFactory.withChange(record, new RecordFactory.RecordFactoryChange() {
                @Override
                public String getTryToSend() {
                    return "1";
                }
            });
            // Each record is a separate write with no surrounding transaction, so a failure
            // partway leaves earlier records already updated.
            update(record);
        }
    }

    public int update(Record record) {
        SQLiteDatabase db = getWritableDatabase();
        String whereClause = "id = ?";
        // Returns the number of rows changed, which is 0 when no row has that id.
        return db.update("check_table", toContentValues(record), whereClause, new String[]{String.valueOf(record.id)});
    }

    @Override
    public String toString() {
        // Delegates to DatabaseEntity's dumpTable for a text dump of this table.
        return dumpTable(this);
    }

}
