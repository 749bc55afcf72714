/*
 * Declares record storage operations: inserting, full and paged reads, counting, bulk saving,
 * fixing, and deleting sent or all records.
 */
package com.zennera.geofencing.core.interfaces;

import com.zennera.geofencing.core.objects.Record;

import java.util.List;

public interface IDatabaseService {

	long insertRecord(Record r);
	List getRecords();
	List getRecordsPage(int limit);
	void fixRecords();
	void deleteSentRecords();
	void clear();
	void saveRecords(List<Record> records);
	int countRecords();
}
