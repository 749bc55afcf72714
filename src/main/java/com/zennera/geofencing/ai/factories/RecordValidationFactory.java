/*
 * Gives RecordValidation its tag lookup by delegating findTag to the DatabaseService passed at
 * construction.
 */
package com.zennera.geofencing.ai.factories;

import com.zennera.geofencing.ai.DatabaseService;
import com.zennera.geofencing.core.implementations.RecordValidation;
import com.zennera.geofencing.core.objects.Tag;

public class RecordValidationFactory extends RecordValidation {

    private DatabaseService databaseService;

    @Override
    public Tag findTag(String serialNumber) {
        // Returns whatever validateTag gives for this serial number, with nothing added or
        // filtered here.
        return this.databaseService.validateTag(serialNumber);
    }

    public RecordValidationFactory(DatabaseService databaseService) {
        this.databaseService = databaseService;
    }
}
