/*
 * Assembles a Logic object from storage adapters and one predicate. The employee and the last
 * check record are read from and written to Preferences. The tag list is read from and written to
 * the tag table of Database. A predicate decides whether NFC applies for an employee's properties.
 * Preferences and Database are initialised here, before the adapters are built, because each
 * adapter calls their getInstance only when it is used.
 */
package com.zennera.geofencing.ai.factories;

import android.content.Context;

import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.ai.data_access.database.Database;
import com.zennera.geofencing.core.Logic;
import com.zennera.geofencing.core.object_model.EmployeeModel;
import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.core.objects.Record;
import com.zennera.geofencing.core.objects.Tag;
import com.zennera.geofencing.lib_zennera.androidz.common_tools.AndroidTools;
import com.zennera.geofencing.lib_zennera.javaz.interfaces.ISyncPreference;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Function;

import java.util.List;

public class LogicFactory {

    /**
     * The final Context is captured by the NFC predicate below, which checks device support each
     * time it is applied.
     */
    public static Logic createLogic(final Context context) {
        Preferences.init(context);
        Database.init(context);
        return new Logic(
                new ISyncPreference<Employee>() {
                    @Override
                    public Employee getValue() {
                        return Preferences.getInstance().getUser();
                    }

                    @Override
                    public void setValue(Employee value) {
                        Preferences.getInstance().setUser(value);
                    }
                },
                new ISyncPreference<List<Tag>>() {
                    @Override
                    public List<Tag> getValue() {
                        // Each read queries the database again, and nothing is cached in this
                        // adapter.
                        return Database.getInstance().tagDatabase.getAllTags();
                    }

                    @Override
                    public void setValue(List<Tag> value) {
                        // Replaces the whole table: all existing tags are deleted first, then each
                        // tag in value is inserted one at a time. Saving an empty list leaves no
                        // tags, and a null list throws at the loop after the delete has already
                        // run.
                        Database.getInstance().tagDatabase.deleteAll();
                        for (Tag tag : value) {
                            Database.getInstance().tagDatabase.insert(tag);
                        }
                    }
                },
                new ISyncPreference<Record>() {
                    @Override
                    public Record getValue() {
                        return Preferences.getInstance().getLastCheckRecord();
                    }

                    @Override
                    public void setValue(Record value) {
                        Preferences.getInstance().setLastCheckRecord(value);
                    }
                },
                new Function<Boolean, EmployeeModel.EmployeeProperty>() {
                    @Override
                    public Boolean apply(EmployeeModel.EmployeeProperty employeeProperty) {
                        // True only when the device supports NFC and the employee's forceQr flag
                        // is false. For example, a supported device with forceQr true gives false,
                        // and an unsupported device gives false whatever the flag is.
                        return (
                                AndroidTools.isNfcSupported(context) &&
                                !employeeProperty.getForceQr().getValue()
                        );
                    }
                }
        );
    }
}
