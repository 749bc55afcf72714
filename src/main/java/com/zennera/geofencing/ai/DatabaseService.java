/*
 * Implements record and tag storage over the shared Database singleton and logs several calls
 * through LoggerService. The constructor must run first: it initialises Database and the logger
 * and sets the database field that every other method reads. Record operations delegate to
 * recordDatabase. validateTag scans tagDatabase for a matching code.
 */
package com.zennera.geofencing.ai;

import android.content.Context;

import com.zennera.geofencing.ai.data_access.database.Database;
import com.zennera.geofencing.core.interfaces.IDatabaseService;
import com.zennera.geofencing.core.objects.Record;
import com.zennera.geofencing.core.objects.Tag;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;

import java.util.List;

public class DatabaseService implements IDatabaseService{
    private Database database;

    @Override
    public void saveRecords(List<Record> records) {
        // The whole list goes to updateAll in a single call, with no logging.
        database.recordDatabase.updateAll(records);
    }

    @Override
    public void fixRecords() {
        LoggerService.getInstance().log("DatabaseService", "Fixing database records");
        // Removes one record through deleteFirst and logs it as a repair step.
        database.recordDatabase.deleteFirst();
    }

    @Override
    public void deleteSentRecords() {
        // deleteSent returns the number of rows removed; the count is only logged.
        int removedRows = database.recordDatabase.deleteSent();
        LoggerService.getInstance().log("DatabaseService","removed rows : "+removedRows);
    }

    @Override
    public int countRecords() {
        return database.recordDatabase.count();
    }

    @Override
    public List<Record> getRecords() {
        LoggerService.getInstance().log("DatabaseService", "Requesting all records");
        return database.recordDatabase.getAllRecords();
    }

    @Override
    public List<Record> getRecordsPage(int limit) {
        LoggerService.getInstance().log("DatabaseService", "Requesting limited");
        // Returns at most limit records, starting from the oldest, through getOldestRecords.
        return database.recordDatabase.getOldestRecords(limit);
    }

    @Override
    public long insertRecord(Record record) {
        // -1 marks failure: it is returned when insert throws, so callers compare against it
        // rather than catching an exception.
        long localId = -1;
        try {
            localId = database.recordDatabase.insert(record);
            LoggerService.getInstance().log("DatabaseService", "New Record Added with local id : " + localId);
            LoggerService.getInstance().log("DatabaseService","Records Infos : "+record.info+" | "+record.details);
        }catch (Exception e){
            LoggerService.getInstance().logException("DatabaseService","Error while adding new record", e);
            localId = -1;
        }

        return localId;
    }

    public Tag validateTag(String tag) {
        List<Tag> tags = database.tagDatabase.getAllTags();
        LoggerService.getInstance().log("DatabaseService","Validating : "+tag+" in { "+tags.toString()+" }");
        // Linear scan over every tag loaded from the database; the first tag whose code equals the
        // argument exactly is returned, and null means no match.
        for (Tag tg :
                tags) {
            if(tg.code.equals(tag))
                return tg;
        }
        LoggerService.getInstance().log("DatabaseService","TAG Validation Done RESULT : FAILED {NOT IN DATABASE SUGGESTION -NEED REFRESH}");
        return null;
    }

    public DatabaseService(Context context) {
        // Database.init precedes getInstance so the instance exists when it is fetched.
        Database.init(context);
        database = Database.getInstance();
        LoggerService.init(context);
    }

    @Override
    public void clear() {
        LoggerService.getInstance().log("DatabaseService", "clearing records database");
        database.recordDatabase.deleteAll();
    }
}
