package com.zennera.geofencing.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennera.geofencing.ai.data_access.Preferences;
import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.core.objects.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The signed-in employee, the last check and the flags, as stored between starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void employeeAndLastRecordAreReadBack() {
        // init has to come before getInstance.
        Preferences.init(RuntimeEnvironment.getApplication());
        Preferences preferences = Preferences.getInstance();
        // The seventh argument, 1111, is what getWebId reads back.
        Employee employee = new Employee("5", "Ahmad Haddad", "+966500000001", "Demo Co", "Operations", "1", "1111",
                "", "", "3", "0", "1", "[]", "Day", "[]", "0");

        preferences.setUser(employee);
        preferences.setLastCheckRecord(new Record("9", "5", "1", "24.71", "46.67", "10", "Head Office", "1", "0",
                "2026-12-01 08:00:00", "None", "None", "0", "0", "1"));

        Employee stored = preferences.getUser();
        assertEquals("Ahmad Haddad", stored.employeeName);
        assertEquals("1111", stored.getWebId());
        assertEquals("0", stored.getCheckoutVerification());
        // The record was stored with locationName and lat. It is read back through locName and
        // lat.
        assertEquals("Head Office", preferences.getLastCheckRecord().locName);
        assertEquals("24.71", preferences.getLastCheckRecord().lat);
    }

    @Test
    public void forcedCloseFlagIsReadOnce() {
        Preferences.init(RuntimeEnvironment.getApplication());
        Preferences.getInstance().setApplicationForcedClosed(true);

        // Reading the flag clears it: the first read is true and the second is false.
        assertTrue(Preferences.getInstance().wasApplicationForcedClosed());
        assertFalse(Preferences.getInstance().wasApplicationForcedClosed());
    }
}
