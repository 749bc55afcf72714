/*
 * Holds one employee's profile entirely as strings, including numbers, flags, coordinates, shift
 * and zone text, which EmployeeModel parses into typed properties. Both constructors end in
 * applyDefaults, which fills empty geofence, QR and master-location fields, and the full
 * constructor also rewrites the two image paths. copy rebuilds through the full constructor, and
 * equals and hashCode look at the same five fields.
 */
package com.zennera.geofencing.core.objects;

import android.text.TextUtils;

public class Employee {

    public String employeeId;
    public String employeeName;
    public String phone;
    public String company;
    public String department;
    public String checkStatus;
    public String webId;
    public String profilePicture;
    public String logo;
    public String type;
    public String companyTag;
    public String companyLat;
    public String companyLong;
    public String checkoutVerification;
    public String isRealTime;
    public String marginError;
    public String forceQr;
    public String geoFence;
    public String masterLat;
    public String masterLong;
    public String masterGeoFence;
    public String checkInVerification;
    public String shift;
    public String shiftName;
    public String zones;

    /**
     * Delegates with type "1", empty company tag and company coordinates, and "0" for margin
     * error, geofence, master latitude, master longitude and master geofence; here check-in
     * verification comes before checkout verification, the reverse of the full constructor.
     * Because the master coordinates arrive as "0" rather than empty, applyDefaults does not copy
     * the company coordinates over them.
     */
    public Employee(String employeeId, String employeeName, String phone, String company, String department, String checkStatus, String webId, String profilePicture, String logo, String checkInVerification, String checkoutVerification, String isRealTime, String shift, String shiftName, String zones, String forceQr) {
        this(employeeId, employeeName, phone, company, department, checkStatus, webId, profilePicture, logo, "1", "", "", "", checkoutVerification, isRealTime, "0", forceQr, "0", "0", "0", "0", checkInVerification, shift, shiftName, zones);
    }

    /**
     * A text comparison with "4", so "04" does not match and a null checkoutVerification throws.
     */
    public boolean isCheckoutVerificationQr() {
        return this.checkoutVerification.equals(String.valueOf(4));
    }

    /**
     * A text comparison with "0"; checkInVerification must be non-null.
     */
    public boolean isCheckInVerificationDisabled() {
        return this.checkInVerification.equals(String.valueOf(0));
    }

    public boolean isCheckoutVerificationDisabled() {
        return this.checkoutVerification.equals(String.valueOf(0));
    }

    /**
     * Fills gaps in place and returns this for chaining; a second call changes nothing, because
     * every field it fills is then non-empty or copied from the same source.
     */
    public Employee applyDefaults() {
        if (TextUtils.isEmpty(geoFence)) {
            geoFence = "0";
        }
        if (TextUtils.isEmpty(forceQr)) {
            forceQr = "0";
        }
        // The master coordinates are replaced as a pair: if either is empty, both take the company
        // values, so a half-set master location never survives; if the company values are empty
        // too, the master stays empty.
        if (TextUtils.isEmpty(masterLat) || TextUtils.isEmpty(masterLong)) {
            masterLat = companyLat;
            masterLong = companyLong;
        }
        if (TextUtils.isEmpty(masterGeoFence)) {
            masterGeoFence = "0";
        }
        // Only null gets "[]"; an empty shift string is kept as is.
        if (shift == null) {
            shift = "[]";
        }
        return this;
    }


    public Employee(String employeeId,
                    String employeeName,
                    String phone,
                    String company,
                    String department,
                    String checkStatus,
                    String webId,
                    String profilePicture,
                    String logo,
                    String type,
                    String companyTag,
                    String companyLat,
                    String companyLong,
                    String checkoutVerification,
                    String isRealTime,
                    String marginError,
                    String forceQr,
                    String geoFence,
                    String masterLat,
                    String masterLong,
                    String masterGeoFence,
                    String checkInVerification,
                    String shift,
                    String shiftName,
                    String zones) {
        this.employeeId = employeeId;
        this.employeeName = employeeName;
        this.phone = phone;
        this.company = company;
        this.department = department;
        this.checkStatus = checkStatus;
        this.webId = webId;
        // Each run of whitespace becomes "%20" and each backslash becomes "//", e.g. "img\pic
        // one.png" becomes "img//pic%20one.png"; profilePicture and logo must be non-null here.
        this.profilePicture = profilePicture.replaceAll("\\s+", "%20").replaceAll("\\\\", "//");
        this.logo = logo.replaceAll("\\s+", "%20").replaceAll("\\\\", "//");
        this.type = type;
        this.companyTag = companyTag;
        this.companyLat = companyLat;
        this.companyLong = companyLong;
        this.checkoutVerification = checkoutVerification;
        this.isRealTime = isRealTime;
        this.marginError = marginError;
        this.forceQr = forceQr;
        this.geoFence = geoFence;
        this.masterLat = masterLat;
        this.masterLong = masterLong;
        this.masterGeoFence = masterGeoFence;
        this.checkInVerification = checkInVerification;
        this.shift = shift;
        this.shiftName = shiftName;
        this.zones = zones;
        // Runs last so the defaults see every assigned field, including companyLat and companyLong
        // for the master fallback.
        applyDefaults();
    }

    /**
     * Passes every field through the full constructor, so applyDefaults and the image rewrite run
     * again; both leave already processed values unchanged, giving a field-for-field duplicate.
     */
    public Employee copy() {
        return new Employee(employeeId, employeeName, phone, company, department, checkStatus, webId, profilePicture,
                logo, type, companyTag, companyLat, companyLong, checkoutVerification, isRealTime, marginError, forceQr,
                geoFence, masterLat, masterLong, masterGeoFence, checkInVerification, shift, shiftName, zones);
    }

    /**
     * Only employeeId, employeeName, checkStatus, type and checkoutVerification count, so two
     * employees differing just in zones, shift or location compare equal; all five must be
     * non-null on this object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Employee employee = (Employee) o;
        return employeeId.equals(employee.employeeId) && employeeName.equals(employee.employeeName) && checkStatus.equals(employee.checkStatus) && type.equals(employee.type) && checkoutVerification.equals(employee.checkoutVerification);
    }


    /**
     * Combines the same five fields as equals with the usual 31 multiplier, so equal objects get
     * equal hashes.
     */
    @Override
    public int hashCode() {
        int result = employeeId.hashCode();
        result = 31 * result + employeeName.hashCode();
        result = 31 * result + checkStatus.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + checkoutVerification.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Employee{" + "id='" + employeeId + '\'' + ", name='" + employeeName + '\'' + ", phone='" + phone + '\'' + ", company='" + company + '\'' + ", department='" + department + '\'' + ", checkStatus='" + checkStatus + '\'' + ", webId='" + webId + '\'' + ", profilePicture='" + profilePicture + '\'' + ", logo='" + logo + '\'' + ", type='" + type + '\'' + ", companyTag='" + companyTag + '\'' + ", companyLat='" + companyLat + '\'' + ", companyLong='" + companyLong + '\'' + ", checkoutVerification='" + checkoutVerification + '\'' + ", isRealTime='" + isRealTime + '\'' + ", marginError='" + marginError + '\'' + ", forceQr='" + forceQr + '\'' + ", geoFence='" + geoFence + '\'' + ", masterLat='" + masterLat + '\'' + ", masterLong='" + masterLong + '\'' + ", masterGeoFence='" + masterGeoFence + '\'' + ", checkInVerification='" + checkInVerification + '\'' + ", shift='" + shift + '\'' + ", shiftName='" + shiftName + '\'' + ", zones='" + zones + '\'' + '}';
    }


    public String getEmployeeId() {
        return this.employeeId;
    }

    public String getWebId() {
        return this.webId;
    }

    public String getProfilePicture() {
        return this.profilePicture;
    }

    public String getLogo() {
        return this.logo;
    }

    public String getType() {
        return this.type;
    }

    public String getCheckStatus() {
        return this.checkStatus;
    }

    public String getCheckoutVerification() {
        return this.checkoutVerification;
    }

    public String getCheckInVerification() {
        return this.checkInVerification;
    }

}
