/*
 * Wraps an Employee, whose fields are all strings, in an inner EmployeeProperty that holds each
 * field as a typed SimpleProperty, parsing numbers, flags and zone lists through Converter and
 * Zone. The constructor reads the stored Employee from an ISyncPreference and only then builds
 * EmployeeProperty, whose constructor reads that outer employee. Changes flow two ways: the public
 * setters of EmployeeProperty write both the typed property and the string field on the held
 * Employee, and setEmployee pushes a whole incoming Employee through updateProperties, which calls
 * those setters one by one. The held Employee and the properties therefore share state and are
 * kept in step field by field.
 */
package com.zennera.geofencing.core.object_model;

import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.core.objects.Zone;
import com.zennera.geofencing.lib_zennera.javaz.implementation.SimpleProperty;
import com.zennera.geofencing.lib_zennera.javaz.interfaces.ISyncPreference;
import com.zennera.geofencing.lib_zennera.javaz.tools.Converter;

import java.util.ArrayList;

public class EmployeeModel {

    /**
     * The Employee that every EmployeeProperty setter writes back to; it stays the same object
     * across setEmployee calls until setEmployee(null) clears it.
     */
    protected Employee employee;
    /**
     * Created once in the constructor and never replaced, so SimpleProperty references handed out
     * by its getters keep receiving new values across setEmployee calls.
     */
    private EmployeeProperty properties;

    /**
     * Returns the live object, not a copy; the setters of EmployeeProperty change its fields in
     * place.
     */
    public synchronized Employee getEmployee() {
        return employee;
    }

    public EmployeeProperty getProperties() {
        return properties;
    }

    /**
     * Inner, non-static class, so it reads and writes the outer employee field directly; each
     * SimpleProperty holds the parsed form of one Employee string.
     */
    public class EmployeeProperty {

        /**
         * Declared with the raw SimpleProperty type while the getters return typed SimpleProperty,
         * so the value stored in each must match the type its getter declares.
         */
        protected SimpleProperty employeeId;
        protected SimpleProperty employeeName;
        protected SimpleProperty phone;
        protected SimpleProperty company;
        protected SimpleProperty department;
        protected SimpleProperty checkStatus;
        protected SimpleProperty webId;
        protected SimpleProperty profilePicture;
        protected SimpleProperty logo;
        protected SimpleProperty type;
        protected SimpleProperty companyTag;
        protected SimpleProperty companyLat;
        protected SimpleProperty companyLong;
        protected SimpleProperty isRealTime;
        protected SimpleProperty marginError;
        protected SimpleProperty checkoutVerification;
        protected SimpleProperty forceQr;
        protected SimpleProperty geoFence;
        protected SimpleProperty masterLat;
        protected SimpleProperty masterLong;
        protected SimpleProperty masterGeoFence;
        protected SimpleProperty checkInVerification;
        protected SimpleProperty shift;
        protected SimpleProperty shiftName;
        protected SimpleProperty zones;
        protected SimpleProperty zonesWithoutMaster;
        protected SimpleProperty masterZone;


        /**
         * Fills every property with a neutral default first (empty text, 0, 0.0, false, type 1,
         * empty zone lists), then, when the outer employee is loaded, replaces each with a new
         * SimpleProperty built from the parsed string. Both passes run inside the constructor, so
         * no caller can hold a default SimpleProperty that is later swapped out.
         */
        public EmployeeProperty() {
            this.employeeId = new SimpleProperty<>("");
            this.employeeName = new SimpleProperty<>("");
            this.phone = new SimpleProperty<>("");
            this.company = new SimpleProperty<>("");
            this.department = new SimpleProperty<>("");
            this.checkStatus = new SimpleProperty<>(0);
            this.webId = new SimpleProperty<>("");
            this.profilePicture = new SimpleProperty<>("");
            this.logo = new SimpleProperty<>("");
            this.type = new SimpleProperty<>(1);
            this.companyTag = new SimpleProperty<>("");
            this.companyLat = new SimpleProperty<>(0.0);
            this.companyLong = new SimpleProperty<>(0.0);
            this.isRealTime = new SimpleProperty<>(false);
            this.marginError = new SimpleProperty<>(0.0);
            this.checkoutVerification = new SimpleProperty<>(0);
            this.forceQr = new SimpleProperty<>(false);
            this.geoFence = new SimpleProperty<>(0);
            this.masterLat = new SimpleProperty<>(0.0);
            this.masterLong = new SimpleProperty<>(0.0);
            this.masterGeoFence = new SimpleProperty<>(0);
            this.checkInVerification = new SimpleProperty<>(0);
            this.shift = new SimpleProperty<>("");
            this.shiftName = new SimpleProperty<>("");
            this.zones = new SimpleProperty<>(new ArrayList<>());
            this.zonesWithoutMaster = new SimpleProperty<>(new ArrayList<>());
            // Unlike every other property, masterZone starts as null, so readers must handle null
            // when no employee was loaded.
            this.masterZone = new SimpleProperty<>(null);

            // employee is null when the ISyncPreference returned null, and then the defaults above
            // stay.
            if (employee != null) {
                this.employeeId = new SimpleProperty<>(employee.employeeId);
                this.employeeName = new SimpleProperty<>(employee.employeeName);
                this.phone = new SimpleProperty<>(employee.phone);
                this.company = new SimpleProperty<>(employee.company);
                this.department = new SimpleProperty<>(employee.department);
                this.checkStatus = new SimpleProperty<>(Converter.parseInt(employee.checkStatus));
                this.webId = new SimpleProperty<>(employee.webId);
                this.profilePicture = new SimpleProperty<>(employee.profilePicture);
                this.logo = new SimpleProperty<>(employee.logo);
                // parseIntOrDefault is given 1 as its fallback, the same value as the default
                // above, so an unloaded type and an unparsable one look alike.
                this.type = new SimpleProperty<>(Converter.parseIntOrDefault(employee.type, 1));
                this.companyTag = new SimpleProperty<>(employee.companyTag);
                this.companyLat = new SimpleProperty<>(Converter.parseDouble(employee.companyLat));
                this.companyLong = new SimpleProperty<>(Converter.parseDouble(employee.companyLong));
                this.isRealTime = new SimpleProperty<>(Converter.parseBoolean(employee.isRealTime));
                this.marginError = new SimpleProperty<>(Converter.parseDouble(employee.marginError));
                this.checkoutVerification = new SimpleProperty<>(Converter.parseInt(employee.checkoutVerification));
                this.forceQr = new SimpleProperty<>(Converter.parseBoolean(employee.forceQr));
                this.geoFence = new SimpleProperty<>(Converter.parseInt(employee.geoFence));
                this.masterLat = new SimpleProperty<>(Converter.parseDouble(employee.masterLat));
                this.masterLong = new SimpleProperty<>(Converter.parseDouble(employee.masterLong));
                this.masterGeoFence = new SimpleProperty<>(Converter.parseInt(employee.masterGeoFence));
                this.checkInVerification = new SimpleProperty<>(Converter.parseInt(employee.checkInVerification));
                this.shift = new SimpleProperty<>(employee.shift);
                this.shiftName = new SimpleProperty<>(employee.shiftName);
                // Zones are parsed first because zonesWithoutMaster and masterZone are both derived
                // from the parsed list, not from the raw string.
                this.zones = new SimpleProperty<>(Zone.parseZones(employee.zones));
                this.zonesWithoutMaster = new SimpleProperty<>(Zone.removeMasterZones((ArrayList) this.zones.getValue()));
                this.masterZone = new SimpleProperty<>(Zone.findMasterZone((ArrayList) this.zones.getValue()));
            }
        }

        /**
         * Like every public setter here, writes the String.valueOf form to the outer employee
         * first and then updates the property; the outer employee must be non-null or the first
         * line throws NullPointerException. A null Integer argument is stored on the Employee as
         * the text "null", since String.valueOf(Object) is the overload chosen.
         */
        public void setCheckInVerification(Integer checkInVerification) {
            employee.checkInVerification = String.valueOf(checkInVerification);
            this.checkInVerification.setValue(checkInVerification);
        }

        public void setCheckStatus(Integer checkStatus) {
            employee.checkStatus = String.valueOf(checkStatus);
            this.checkStatus.setValue(checkStatus);
        }

        public void setCheckoutVerification(Integer checkoutVerification) {
            employee.checkoutVerification = String.valueOf(checkoutVerification);
            this.checkoutVerification.setValue(checkoutVerification);
        }

        /**
         * Text setters store the argument unchanged in both places, null included.
         */
        public void setCompanyTag(String companyTag) {
            employee.companyTag = companyTag;
            this.companyTag.setValue(companyTag);
        }

        public void setCompany(String company) {
            employee.company = company;
            this.company.setValue(company);
        }

        public void setCompanyLat(Double companyLat) {
            employee.companyLat = String.valueOf(companyLat);
            this.companyLat.setValue(companyLat);
        }

        public void setCompanyLong(Double companyLong) {
            employee.companyLong = String.valueOf(companyLong);
            this.companyLong.setValue(companyLong);
        }

        public SimpleProperty<ArrayList<Zone>> getZonesWithoutMaster() {
            return zonesWithoutMaster;
        }

        /**
         * Private, like setZones and setMasterZone: the three zone properties change only together
         * inside updateProperties, and none of them writes to the held Employee's zones string.
         */
        private void setZonesWithoutMaster(ArrayList value) {
            this.zonesWithoutMaster.setValue(value);
        }

        public SimpleProperty<String> getDepartment() {
            return department;
        }

        public void setDepartment(String department) {
            employee.department = department;
            this.department.setValue(department);
        }

        public SimpleProperty<Boolean> getForceQr() {
            return forceQr;
        }

        /**
         * Writes "true" or "false" back, while Employee.applyDefaults fills an empty forceQr with
         * "0", so the stored text can take either form.
         */
        public void setForceQr(Boolean forceQr) {
            employee.forceQr = String.valueOf(forceQr);
            this.forceQr.setValue(forceQr);
        }

        public void setGeoFence(Integer geoFence) {
            employee.geoFence = String.valueOf(geoFence);
            this.geoFence.setValue(geoFence);
        }

        public void setEmployeeId(String employeeId) {
            employee.employeeId = employeeId;
            this.employeeId.setValue(employeeId);
        }

        public void setIsRealTime(Boolean isRealTime) {
            employee.isRealTime = String.valueOf(isRealTime);
            this.isRealTime.setValue(isRealTime);
        }

        public void setLogo(String logo) {
            employee.logo = logo;
            this.logo.setValue(logo);
        }

        public void setMarginError(Double marginError) {
            employee.marginError = String.valueOf(marginError);
            this.marginError.setValue(marginError);
        }

        public void setMasterGeoFence(Integer masterGeoFence) {
            employee.masterGeoFence = String.valueOf(masterGeoFence);
            this.masterGeoFence.setValue(masterGeoFence);
        }

        public void setMasterLat(Double masterLat) {
            employee.masterLat = String.valueOf(masterLat);
            this.masterLat.setValue(masterLat);
        }

        public void setMasterLong(Double masterLong) {
            employee.masterLong = String.valueOf(masterLong);
            this.masterLong.setValue(masterLong);
        }

        public void setEmployeeName(String employeeName) {
            employee.employeeName = employeeName;
            this.employeeName.setValue(employeeName);
        }

        public void setPhone(String phone) {
            employee.phone = phone;
            this.phone.setValue(phone);
        }

        public void setProfilePicture(String profilePicture) {
            employee.profilePicture = profilePicture;
            this.profilePicture.setValue(profilePicture);
        }

        public void setShift(String shift) {
            employee.shift = shift;
            this.shift.setValue(shift);
        }

        private void setZones(ArrayList value) {
            this.zones.setValue(value);
        }

        private void setMasterZone(Zone value) {
            this.masterZone.setValue(value);
        }

        public void setShiftName(String shiftName) {
            employee.shiftName = shiftName;
            this.shiftName.setValue(shiftName);
        }

        public void setType(Integer type) {
            employee.type = String.valueOf(type);
            this.type.setValue(type);
        }

        public void setWebId(String webId) {
            employee.webId = webId;
            this.webId.setValue(webId);
        }

        public SimpleProperty<Integer> getCheckInVerification() {
            return checkInVerification;
        }

        public SimpleProperty<Integer> getCheckStatus() {
            return checkStatus;
        }

        public SimpleProperty<Integer> getCheckoutVerification() {
            return checkoutVerification;
        }

        public SimpleProperty<String> getCompany() {
            return company;
        }

        public SimpleProperty<String> getEmployeeName() {
            return employeeName;
        }

        public SimpleProperty<Boolean> getIsRealTime() {
            return isRealTime;
        }

        public SimpleProperty<String> getPhone() {
            return phone;
        }

        public SimpleProperty<String> getShift() {
            return shift;
        }

        public SimpleProperty<String> getShiftName() {
            return shiftName;
        }

        public SimpleProperty<Integer> getType() {
            return type;
        }

        public SimpleProperty<ArrayList<Zone>> getZones() {
            return zones;
        }

        /**
         * Its value is whatever Zone.findMasterZone returned, stored unchecked, so it can still be
         * null after loading.
         */
        public SimpleProperty<Zone> getMasterZone() {
            return masterZone;
        }

    }

    /**
     * With a non-null argument, the first Employee seen becomes the held object and is kept; later
     * ones are not stored but copied into it field by field through updateProperties, so
     * getEmployee keeps returning the same instance with updated fields. A null argument drops the
     * held Employee but leaves every property at its last value.
     */
    public void setEmployee(Employee employee) {

        if (employee != null) {
            // Adopting the incoming Employee before updateProperties matters: the setters it calls
            // write to this.employee and would throw if it were still null.
            if (this.employee == null) {
                this.employee = employee;
            }
            updateProperties(employee);
        } else {
            this.employee = null;
        }
    }

    /**
     * Parses each string of the given Employee the same way the EmployeeProperty constructor does
     * and pushes it through the public setters, so each value also lands back on the held Employee
     * in its String.valueOf form rather than the raw text. Requires this.employee to be non-null,
     * which setEmployee ensures before calling; passing the held Employee itself rewrites its
     * fields in place.
     */
    public void updateProperties(Employee employee) {
        properties.setEmployeeId(employee.employeeId);
        properties.setType(Converter.parseIntOrDefault(employee.type, 1));
        properties.setCompanyTag(employee.companyTag);
        properties.setEmployeeName(employee.employeeName);
        properties.setPhone(employee.phone);
        properties.setProfilePicture(employee.profilePicture);
        properties.setLogo(employee.logo);
        properties.setWebId(employee.webId);
        properties.setCompany(employee.company);
        properties.setCompanyLat(Converter.parseDouble(employee.companyLat));
        properties.setCompanyLong(Converter.parseDouble(employee.companyLong));
        properties.setIsRealTime(Converter.parseBoolean(employee.isRealTime));
        properties.setDepartment(employee.department);
        properties.setCheckStatus(Converter.parseInt(employee.checkStatus));
        properties.setCheckoutVerification(Converter.parseInt(employee.checkoutVerification));
        properties.setMarginError(Converter.parseDouble(employee.marginError));
        properties.setForceQr(Converter.parseBoolean(employee.forceQr));
        properties.setGeoFence(Converter.parseInt(employee.geoFence));
        properties.setMasterLat(Converter.parseDouble(employee.masterLat));
        properties.setMasterLong(Converter.parseDouble(employee.masterLong));
        properties.setMasterGeoFence(Converter.parseInt(employee.masterGeoFence));
        properties.setCheckInVerification(Converter.parseInt(employee.checkInVerification));
        properties.setShift(employee.shift);
        properties.setShiftName(employee.shiftName);

        // Parsed once and shared, so the full list, the list without master zones and the master
        // zone all come from the same parse.
        ArrayList zones = Zone.parseZones(employee.zones);
        properties.setZones(zones);
        properties.setZonesWithoutMaster(Zone.removeMasterZones(zones));
        properties.setMasterZone(Zone.findMasterZone(zones));
    }

    /**
     * The employee must be assigned before new EmployeeProperty(), since that constructor reads
     * the outer employee to choose between defaults and loaded values.
     */
    public EmployeeModel(ISyncPreference<Employee> syncPreference) {
        this.employee = syncPreference.getValue();
        this.properties = new EmployeeProperty();
    }
}
