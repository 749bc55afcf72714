package com.zennera.geofencing.core;

import com.zennera.geofencing.core.object_model.EmployeeModel;
import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.core.objects.Record;
import com.zennera.geofencing.core.objects.Tag;
import com.zennera.geofencing.lib_zennera.javaz.interfaces.ISyncPreference;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Function;

import java.util.List;

/**
 * The signed-in employee's state: the employee model over its store, the company's tags and the
 * last check record.
 */
public class Logic {
    private final ISyncPreference<Employee> userStore;
    private final ISyncPreference<List<Tag>> tagStore;
    private final ISyncPreference<Record> lastRecordStore;
    /**
     * Decides from the employee's properties whether NFC checks are on.
     */
    private final Function<Boolean, EmployeeModel.EmployeeProperty> nfcAllowed;
    private final EmployeeModel employeeModel;

    public Logic(ISyncPreference<Employee> userStore, ISyncPreference<List<Tag>> tagStore,
                 ISyncPreference<Record> lastRecordStore, Function<Boolean, EmployeeModel.EmployeeProperty> nfcAllowed) {
        this.userStore = userStore;
        this.tagStore = tagStore;
        this.lastRecordStore = lastRecordStore;
        this.nfcAllowed = nfcAllowed;
        this.employeeModel = new EmployeeModel(userStore);
    }

    public EmployeeModel getEmployeeModel() {
        return employeeModel;
    }

    public EmployeeModel.EmployeeProperty getEmployeeProperty() {
        return employeeModel.getProperties();
    }

    /**
     * Takes the employee into the model (null signs out) and stores it.
     */
    public void setEmployee(Employee employee) {
        employeeModel.setEmployee(employee);
        // null is written to the store as well, so a sign-out survives a restart.
        storeEmployee();
    }

    /**
     * Stores the model's employee, e.g. after its check status changed.
     */
    public void storeEmployee() {
        userStore.setValue(employeeModel.getEmployee());
    }

    public Record getLastRecord() {
        return lastRecordStore.getValue();
    }

    public void setLastRecord(Record record) {
        lastRecordStore.setValue(record);
    }

    public ISyncPreference<List<Tag>> getTagInfo() {
        return tagStore;
    }

    public boolean isCheckedIn() {
        // 1 is checked in, the value check() writes for checkType "1".
        return getEmployeeProperty().getCheckStatus().getValue() == 1;
    }

    public boolean isNfcEnabled() {
        return nfcAllowed.apply(getEmployeeProperty());
    }
}
