/*
 * Data access for the tag table, built on DatabaseEntity. Tag objects are converted to rows with
 * all four fields, including id, and rows are read back into Tag objects with every column taken
 * as a String.
 */
package com.zennera.geofencing.ai.data_access.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennera.geofencing.core.objects.Tag;
import com.zennera.geofencing.lib_zennera.androidz.data.DatabaseEntity;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class TagDatabase extends DatabaseEntity<Tag> {

    public TagDatabase(SQLiteOpenHelper s) {
        super(s);
    }

    @Override
    public String getKey() {
        return "tag";
    }

    public void deleteAll() {
        // Removes every tag row.
        getWritableDatabase().execSQL("delete from " + getKey());
    }

    /**
     * Closes the cursor before returning. An empty cursor yields an empty list.
     */
    public ArrayList readTags(Cursor cursor) {
        ArrayList<Tag> arrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                arrayList.add(new Tag(
                        cursor.getString(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("code")),
                        cursor.getString(cursor.getColumnIndex("lat")),
                        cursor.getString(cursor.getColumnIndex("lng"))
                        )
                        );
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

    public ArrayList getAllTags() {
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + getKey(), null);
        return readTags(cursor);
    }

    public ContentValues toContentValues(Tag tag) {
        ContentValues values = new ContentValues();
        // id is written explicitly, unlike in records, and the table has no key, so inserting the
        // same tag twice stores two rows.
        values.put("id", tag.id);
        values.put("code", tag.code);
        values.put("lat", tag.lat);
        values.put("lng", tag.lng);
        return values;
    }


    public long insert(Tag tag) {
        SQLiteDatabase db = getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure instead of throwing.
        return db.insert(getKey(), null, toContentValues(tag));
    }

    @Override
    public String toString() {
        return dumpTable(this);
    }
}
