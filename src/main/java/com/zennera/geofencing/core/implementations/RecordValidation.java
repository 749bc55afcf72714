/*
 * Decides whether a new check record is accepted by comparing it with the employee's previous
 * record, where check type "0" is a checkout and "1" a check-in. validateFull first skips all
 * checks when auto checkout is running or the employee's verification for that direction is
 * disabled. It then runs validateRecord and finally a location test, against Statics.autoZone when
 * one is set and otherwise against the employee's verification type. validateRecordAndTag runs
 * validateRecord and then validateTag, while validateTagChange runs validateTag alone, and the tag
 * lookup is left to subclasses through findTag. Each method returns the first failure it meets, or
 * SUCCESS.
 */
package com.zennera.geofencing.core.implementations;

import com.zennera.geofencing.core.enums.ValidationFailedKind;
import com.zennera.geofencing.core.interfaces.IRecordValidation;
import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.core.objects.LatLng;
import com.zennera.geofencing.core.objects.Record;
import com.zennera.geofencing.core.objects.Tag;
import com.zennera.geofencing.core.objects.Zone;
import com.zennera.geofencing.lib_zennera.androidz.services.LoggerService;
import com.zennera.geofencing.lib_zennera.javaz.tools.Converter;
import com.zennera.geofencing.services.CheckoutReceiver;
import com.zennera.geofencing.ui.other.Statics;

public abstract class RecordValidation implements IRecordValidation {

    @Override
    public ValidationFailedKind validateFull(Employee emp, Record newRecord, Record oldRecord) {

        // While an automatic checkout is running, every record passes without any record, tag or
        // location check.
        if(CheckoutReceiver.isAutoCheckoutRunning())
            return ValidationFailedKind.SUCCESS;

        if (newRecord.checkType.equals("0") && emp.isCheckoutVerificationDisabled())
            return ValidationFailedKind.SUCCESS;

        // A checkout also passes unchecked when the employee uses QR checkout verification and
        // check-in verification is disabled.
        if (newRecord.checkType.equals("0") && emp.isCheckoutVerificationQr() && emp.isCheckInVerificationDisabled())
            return ValidationFailedKind.SUCCESS;

        if (newRecord.checkType.equals("1") && emp.isCheckInVerificationDisabled())
            return ValidationFailedKind.SUCCESS;

        // Record checks run before any location work, so a type mismatch or a 0,0 position is
        // reported ahead of any zone result.
        ValidationFailedKind validationRecord = validateRecord(newRecord, oldRecord);
        if (validationRecord != ValidationFailedKind.SUCCESS)
            return validationRecord;

        ValidationFailedKind finalResult = ValidationFailedKind.SUCCESS;

        double newLat = Converter.parseDouble(newRecord.lat);
        double newLng = Converter.parseDouble(newRecord.lng);
        LatLng loc = new LatLng(newLat, newLng);

        // With an auto zone set, the location must lie inside that zone; otherwise the employee's
        // verification type picks the rule.
        Zone zone = Statics.autoZone;

        boolean isCheckOut = newRecord.checkType.equals("0");

        if (zone != null) {

            // For a QR checkout, the auto zone must have the same name as the selected zone. Zones
            // are compared by name only, and with no selected zone this check is skipped.
            boolean canCheckoutFromAnyLocation = emp.isCheckoutVerificationQr();

            //checkout must happen in the selected zone
            if (isCheckOut && canCheckoutFromAnyLocation && Statics.selectedZone != null) {
                if (!Statics.autoZone.getName().equals(Statics.selectedZone.getName())) {
                    finalResult = ValidationFailedKind.INVALID_CHECKOUT_ZONE;
                }
            }

            // The containment test runs only when the zone-name check passed, so
            // INVALID_CHECKOUT_ZONE takes priority over LOCATION_OUTSIDE_RANGE.
            if (finalResult == ValidationFailedKind.SUCCESS) {
               if (!Zone.containsPoint(loc, Statics.autoZone))
                   finalResult = ValidationFailedKind.LOCATION_OUTSIDE_RANGE;
            }
        }
        else {
            // The verification setting for the current direction is parsed to an int. Only values
            // 1 to 4 reach Statics.isLocationAllowed, and any other value, such as 0 or 5, gives
            // FAILED.
            int verificationType = Converter.parseInt(isCheckOut ? emp.getCheckoutVerification(): emp.getCheckInVerification());

            if (verificationType == 1 || verificationType == 2 || verificationType == 3 || verificationType == 4) {
                if (!Statics.isLocationAllowed(verificationType, loc))
                    finalResult = ValidationFailedKind.LOCATION_OUTSIDE_RANGE;
            } else
                finalResult = ValidationFailedKind.FAILED;
        }

        return finalResult;
    }


    @Override
    public ValidationFailedKind validateTagChange(Employee emp, Record newRecord, Record oldRecord) {
        // Delegates straight to validateTag, so no coordinate, record-type-only or zone check is
        // made here.
        return validateTag(emp, newRecord, oldRecord);
    }

    @Override
    public ValidationFailedKind validateRecordAndTag(Employee emp, Record newRecord, Record oldRecord) {

        // Unlike validateFull, this path has no auto-checkout or QR exception; only disabled
        // verification for the record's direction skips the checks.
        if (newRecord.checkType.equals("0") && emp.isCheckoutVerificationDisabled())
            return ValidationFailedKind.SUCCESS;

        if (newRecord.checkType.equals("1") && emp.isCheckInVerificationDisabled())
            return ValidationFailedKind.SUCCESS;

        ValidationFailedKind validationRecord = validateRecord(newRecord, oldRecord);
        // The tag is checked only after the record passes, so a record failure is returned before
        // any tag failure.
        if (validationRecord == ValidationFailedKind.SUCCESS)
            return validateTag(emp,newRecord, oldRecord);
        else
            return validationRecord;
    }

    /**
     * Shared by validateFull and validateRecordAndTag, and it uses no employee data.
     */
    private ValidationFailedKind validateRecord(Record newRecord, Record oldRecord) {
        LoggerService.logMessage("RecordValidation", "new record : " + newRecord.toString());
        if(oldRecord != null) LoggerService.logMessage("RecordValidation", "old record : " + oldRecord.toString());

        //a checkout must keep the record type of the previous record
        if (newRecord.checkType.equals("0") && oldRecord != null) {
            if (!newRecord.recordType.equals(oldRecord.recordType)) {
                LoggerService.logMessage("RecordValidation", "Tags are not the same type, admin change employee type before checking out");

                return ValidationFailedKind.RECORD_TYPE_NOT_VALID;
            }
        }
        else if(oldRecord == null)
            LoggerService.logMessage("RecordValidation", "[Warning] old record is null");

        // Only the exact string "0" in both fields counts as no location, so a value such as "0.0"
        // passes this step.
        if (newRecord.lat.equals("0") && newRecord.lng.equals("0"))
        {
            LoggerService.logMessage("RecordValidation", "Location received have 0 as lat 0 as lng");
            return ValidationFailedKind.LOCATION_NOT_VALID;
        }

        return ValidationFailedKind.SUCCESS;
    }

    private ValidationFailedKind validateTag(Employee emp, Record newRecord, Record oldRecord) {
        LoggerService.logMessage("RecordValidation", "new record : " + newRecord.toString());
        if (oldRecord != null)
            LoggerService.logMessage("RecordValidation", "old record : " + oldRecord.toString());

        // These skips repeat the callers' checks so that validateTagChange, which calls this
        // method directly, gets them too.
        if (newRecord.checkType.equals("0") && emp.isCheckoutVerificationDisabled())
            return ValidationFailedKind.SUCCESS;

        if (newRecord.checkType.equals("1") && emp.isCheckInVerificationDisabled())
            return ValidationFailedKind.SUCCESS;

        //check if the tag exists in the database
        Tag tag = findTag(newRecord.tagCode);
        // A null lookup ends validation before any comparison with the previous record.
        if (tag == null) {
            LoggerService.logMessage("RecordValidation", "Tag does not exists in the database, client need to refresh his data");
            return ValidationFailedKind.RECORD_TAG_NOT_EXISTS;
        }


        //a checkout must keep the record type of the previous record
        if (newRecord.checkType.equals("0") && oldRecord != null) {
            if (!newRecord.recordType.equals(oldRecord.recordType)) {
                LoggerService.logMessage("RecordValidation", "Tags are not the same type, admin change employee type before checking out");

                return ValidationFailedKind.RECORD_TYPE_NOT_VALID;
            }

            //the tag code must match the previous record's
            if (!newRecord.tagCode.equals(oldRecord.tagCode)) {
                LoggerService.logMessage("RecordValidation", "old tag hasn't the same id of the new tag admin changed tag code");
                return ValidationFailedKind.RECORD_TAG_NOT_VALID;
            }
        } else if(oldRecord == null) {
            LoggerService.logMessage("RecordValidation", "[Warning] old record is null");
        }

        return ValidationFailedKind.SUCCESS;
    }

    /**
     * Subclasses supply the tag lookup; returning null marks the code as unknown and yields
     * RECORD_TAG_NOT_EXISTS.
     */
    public abstract Tag findTag(String tagCode);
}
