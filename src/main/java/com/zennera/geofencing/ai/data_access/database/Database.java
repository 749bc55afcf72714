/*
 * SQLite helper for a database named "geo-location" at schema version 15, holding check_table for
 * check records and tag for tags. init(Context) creates a single instance, which also starts
 * LoggerService and builds the RecordDatabase and TagDatabase wrappers around this helper.
 * getInstance throws until that has happened. onCreate builds both tables in their current shape.
 * onUpgrade applies column additions cumulatively from the old version; if any statement fails, it
 * drops and recreates both tables, losing their rows.
 */
package com.zennera.geofencing.ai.data_access.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;

@SuppressWarnings("WeakerAccess")
public class Database extends SQLiteOpenHelper {

    private static Database instance;
    /**
     * Both entity wrappers share this helper, so they open the same underlying database.
     */
    public TagDatabase tagDatabase;
    public RecordDatabase recordDatabase;

    public Database(Context context) {
        // Raising the version number triggers onUpgrade. A new column has to be added both to the
        // onCreate statement and to a new upgrade case.
        super(context, "geo-location", null, 15);
        LoggerService.init(context);
        recordDatabase = new RecordDatabase(this);
        tagDatabase = new TagDatabase(this);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new Database(context);
        }
    }

    public static synchronized Database getInstance() {
        if (instance == null) {
            throw new NullPointerException("Database is not yet initialized");
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String query;
        // create_date is filled by its SQLite default at insert time, because
        // RecordDatabase.toContentValues never sets it. id is assigned by autoincrement.
        query = "create table if not exists check_table(id INTEGER primary key autoincrement," +
                "user_id varchar(25)," +
                "type int(1)," +
                "feedback varchar(80)," +
                "task varchar(80)," +
                "longitude long," +
                "latitude long," +
                "accuracy long," +
                "location_name varchar(85)," +
                "tagId int ," +
                "check_status boolean," +
                "isSent boolean," +
                "tryToSend BIT DEFAULT 0 ," +
                "isRealTime BIT DEFAULT 0 ," +
                "create_date date default (datetime('now','localtime')));";
        db.execSQL(query);

        // The tag table has no primary key, so rows with the same id can coexist.
        query = "create table if not exists tag(" +
                "id int," +
                "code varchar(25)," +
                "lat long," +
                "lng long);";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Statements are collected into one string here and split apart after the switch.
        String query = "";
        try {
            // Each case falls through so that all later migrations are applied as well
            switch (oldVersion) {
                // Example: oldVersion 9 enters at case 9 and appends three statements (tryToSend,
                // isRealTime, location_name). Versions 1 through 7 receive every statement below.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    query += "ALTER TABLE check_table ADD COLUMN accuracy long default -1;";
                case 8:
                    query += "ALTER TABLE check_table ADD COLUMN tagId int default -1;";
                    query += "create table if not exists tag(" +
                            "id int," +
                            "code varchar(25)," +
                            "lat long," +
                            "lng long);";
                case 9:
                    query += "ALTER TABLE check_table ADD COLUMN tryToSend BIT DEFAULT 0;";
                case 10:
                    query += "ALTER TABLE check_table ADD COLUMN isRealTime BIT DEFAULT 0;";
                case 11:
                case 12:
                case 13:
                case 14:
                    query += "ALTER TABLE check_table ADD COLUMN location_name VARCHAR(85) DEFAULT '';";
            }
            // execSQL runs only a single statement, so each one is executed separately
            for (String statement : query.split(";")) {
                // Skips the empty piece after the final semicolon and any blank fragments.
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        } catch (Exception e) {
            // Any failure, such as SQLite rejecting an ALTER for a column that already exists,
            // drops both tables and rebuilds them empty through onCreate.
            e.printStackTrace();
            LoggerService.getInstance().logException("Database", "We Dropped your tables", e);
            db.execSQL("DROP TABLE IF EXISTS check_table;");
            db.execSQL("DROP TABLE IF EXISTS tag;");
            onCreate(db);
        }
    }
}
