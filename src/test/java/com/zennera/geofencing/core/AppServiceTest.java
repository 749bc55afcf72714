package com.zennera.geofencing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zennera.geofencing.AppTestSupport;
import com.zennera.geofencing.ai.data_access.database.Database;
import com.zennera.geofencing.ai.factories.AppServiceFactory;
import com.zennera.geofencing.core.enums.CheckKind;
import com.zennera.geofencing.core.enums.ValidationFailedKind;
import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.core.objects.EmployeeLogItem;
import com.zennera.geofencing.core.statics.Configs;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's service as AppServiceFactory wires it, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

    private AppService service;
    /**
     * The sign-in listener fills this. It stays null until the reply arrives, which is what signIn
     * waits on.
     */
    private final AtomicReference<WebResult<Employee>> employeeResult = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshServer();
        // The server comes up first, then the app's singletons are dropped, so that the factory's
        // init builds new ones.
        AppTestSupport.freshApp();
        AppServiceFactory.init(RuntimeEnvironment.getApplication());
        Configs.setBaseUrl("https://tracking-service.example");
        service = AppServiceFactory.getInstance().getAppService();
        // The listener is set before any sign-in, so the reply cannot be missed.
        service.listeners.onEmployee = employeeResult::set;
    }

    private void signIn(String code) {
        service.signIn(code);
        // signIn returns before the reply, so this waits up to fifteen seconds for it.
        AppTestSupport.waitFor("the sign-in reply", () -> employeeResult.get() != null);
    }

    private int storedRecords() {
        return Database.getInstance().recordDatabase.count();
    }

    @Test
    public void knownCodeSignsInAndStoresTheEmployee() {
        signIn("1111");

        assertTrue(employeeResult.get().successful);
        assertTrue(service.getChecks().hasEmployee());
        assertEquals("Ahmad Haddad", service.getChecks().getLogic().getEmployeeProperty().getEmployeeName().getValue());
        assertEquals("1111", service.getChecks().getLogic().getEmployeeModel().getEmployee().getWebId());
    }

    @Test
    public void zoneWithABlankLatitudeStillSignsIn() throws Exception {
        // This blanks the latitude of the third point of the second zone. Both zones must still be
        // kept.
        AppTestSupport.serverData().getAsJsonArray("zones").get(1).getAsJsonObject()
                .getAsJsonArray("geocode_data").get(2).getAsJsonObject().addProperty("lat", "");
        signIn("1111");

        assertTrue(employeeResult.get().successful);
        assertEquals(2, service.getChecks().getZones().size());
    }

    @Test
    public void unknownCodeReportsTheServersMessage() {
        signIn("9999");

        assertFalse(employeeResult.get().successful);
        assertEquals("Unknown employee code", employeeResult.get().getSqlResult().message);
        assertFalse(service.getChecks().hasEmployee());
    }

    @Test
    public void checkInsideAZoneIsSentAndShowsInTheServersLog() {
        signIn("1111");
        AtomicReference<Boolean> synced = new AtomicReference<>();
        service.listeners.onSyncFinished = v -> synced.set(true);

        // This point lies inside the head office zone, so the check is accepted at once and the
        // sync runs afterwards.
        assertTrue(service.checkGeo(24.7136, 46.6753, 10, "Head Office"));
        assertTrue(service.getChecks().isCheckedIn());
        AppTestSupport.waitFor("the sync", () -> synced.get() != null);
        // After the sync, no record is left waiting locally.
        assertEquals(0, storedRecords());

        AtomicReference<WebResult> logs = new AtomicReference<>();
        service.fetchRecordsByDate(null, null, logs::set, null);
        AppTestSupport.waitFor("the log", () -> logs.get() != null);
        List<EmployeeLogItem> rows = (List<EmployeeLogItem>) logs.get().result;
        assertEquals(1, rows.size());
    }

    @Test
    public void checkOutsideEveryZoneFailsAndStoresNothing() {
        signIn("1111");
        AtomicReference<ValidationFailedKind> failure = new AtomicReference<>();
        // The assertion runs inside the listener. Only the kind it reports is checked here.
        service.errorListeners.onCheckFailed = (kind, info) -> {
            assertEquals(CheckKind.GEO, kind);
            failure.set(info.getKind());
        };

        // This point is outside every zone. checkGeo returns false at once, and the failure is
        // reported later.
        assertFalse(service.checkGeo(24.70, 46.60, 10, "Riyadh"));
        AppTestSupport.waitFor("the failure", () -> failure.get() != null);

        assertEquals(ValidationFailedKind.LOCATION_OUTSIDE_RANGE, failure.get());
        assertEquals(0, storedRecords());
        assertFalse(service.getChecks().isCheckedIn());
    }

    private static JsonObject serverEmployee(String code) throws Exception {
        for (JsonElement employee : AppTestSupport.serverData().getAsJsonArray("employees"))
            if (employee.getAsJsonObject().get("otp_code").getAsString().equals(code)) return employee.getAsJsonObject();
        throw new AssertionError("no employee " + code);
    }

    @Test
    public void refreshRefusedForAChangedOrDeletedCodeSignsOut() throws Exception {
        signIn("1111");
        AtomicReference<String> told = new AtomicReference<>();
        service.errorListeners.onRegisterRecheck = v -> told.set("code changed");
        service.errorListeners.onRegisterInvalid = v -> told.set("deleted");
        // The employee's code changes to 1112, and the old code 1111 is recorded in old_codes. The
        // refresh with 1111 then gets the "code changed" refusal.
        serverEmployee("1111").addProperty("otp_code", "1112");
        serverEmployee("1112").getAsJsonArray("old_codes").add("1111");

        service.updateEmployee();
        AppTestSupport.waitFor("the refusal", () -> told.get() != null);
        assertEquals("code changed", told.get());
        assertFalse(service.getChecks().hasEmployee());

        // Both are reset before signing in again, so that the waits below do not pass on the old
        // values.
        told.set(null);
        employeeResult.set(null);
        signIn("1112");
        // The employee is marked deleted only after the sign-in, so the sign-in succeeds and the
        // refresh is refused.
        serverEmployee("1112").addProperty("deleted", true);
        service.updateEmployee();
        AppTestSupport.waitFor("the refusal", () -> told.get() != null);
        assertEquals("deleted", told.get());
        assertFalse(service.getChecks().hasEmployee());
    }

    @Test
    public void syncRefusedForADeletedEmployeeDropsItsRecordsAndSignsOut() throws Exception {
        signIn("1111");
        AtomicReference<Boolean> told = new AtomicReference<>();
        service.errorListeners.onRegisterInvalid = v -> told.set(true);
        // The employee is marked deleted before the check, so the sync that follows is refused.
        serverEmployee("1111").addProperty("deleted", true);

        service.checkGeo(24.7136, 46.6753, 10, "Head Office");
        AppTestSupport.waitFor("the refusal", () -> told.get() != null);

        assertFalse(service.getChecks().hasEmployee());
        assertEquals(0, storedRecords());
    }

    @Test
    public void resetSignsTheEmployeeOut() {
        signIn("1111");

        service.reset();

        assertFalse(service.getChecks().hasEmployee());
        // The last record is cleared as well as the employee.
        assertNull(service.getChecks().getLogic().getLastRecord());
    }
}
