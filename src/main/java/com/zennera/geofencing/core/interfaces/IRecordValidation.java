package com.zennera.geofencing.core.interfaces;

import com.zennera.geofencing.core.enums.ValidationFailedKind;
import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.core.objects.Record;

/**
 * Every method returns SUCCESS or the first rule that failed, never null.
 */
public interface IRecordValidation {

    /** Validate both the two records and full verification
     * will check validation of record type and verification kind */
    ValidationFailedKind validateFull(Employee emp, Record newRecord, Record oldRecord);

    /** only validate the tag code is the new record same type as the old and the verification kind */
    ValidationFailedKind validateTagChange(Employee emp, Record newRecord, Record oldRecord);

    /** only validate record and tag */
    ValidationFailedKind validateRecordAndTag(Employee emp, Record newRecord, Record oldRecord);
}
