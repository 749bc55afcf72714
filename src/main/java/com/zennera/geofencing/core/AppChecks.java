/*
 * Answers yes/no and configuration questions about the logged-in employee by reading the employee
 * model and property values held by Logic. It also parses the employee's shift JSON either into
 * shift times keyed by day or into a flat list of start and end entries. A single instance is
 * created by init with the Logic to use, and getInstance throws until init has run. The nested
 * Generator saves a requested number of fake location records on a background thread and delivers
 * a GenerateResult in onPostExecute, on the main thread.
 */
package com.zennera.geofencing.core;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.zennera.geofencing.core.enums.CheckKind;
import com.zennera.geofencing.core.object_factory.RecordFactory;
import com.zennera.geofencing.core.objects.Employee;
import com.zennera.geofencing.core.objects.Record;
import com.zennera.geofencing.core.objects.Shift;
import com.zennera.geofencing.core.objects.ShiftTime;
import com.zennera.geofencing.core.objects.Zone;
import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.tools.DateTools;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppChecks {

    static private AppChecks instance;
    private Logic logic;


    /**
     * Throws NullPointerException instead of returning null, so any use before init fails at once.
     */
    static public synchronized AppChecks getInstance(){
        if (instance == null) {
            throw new NullPointerException("AppChecks is not initialized yet");
        }
        return instance;
    }
    /**
     * Once an instance exists, the Logic argument of later calls is ignored.
     */
    static public synchronized void init(Logic logic){
        if (instance == null) {
           instance = new AppChecks(logic);
        }
    }

    private AppChecks(Logic logic) {
        this.logic = logic;
    }


    public boolean hasEmployee() {
        return logic.getEmployeeModel().getEmployee() != null;
    }

    public boolean isReadyToCheck() {
        // All three must hold: an employee exists, the employee is in real-time mode, and a
        // check-in is current.
        return hasEmployee() && isRealTime() && isCheckedIn();
    }


    public boolean isLastRecordCheckedIn() {
        Record record = logic.getLastRecord();
        // Checked in means the stored check type is the string "1"; a missing record or a missing
        // check type counts as not checked in.
        return record != null && record.checkType != null && logic.getLastRecord().checkType.equals("1");
    }

    public boolean isForceQr() {
        return logic.getEmployeeProperty().getForceQr().getValue();
    }

    public boolean isRealTime() {
        return logic.getEmployeeProperty().getIsRealTime().getValue();
    }

    public boolean isCheckedIn() {
        // hasEmployee is tested first, so Logic.isCheckedIn is reached only when an employee
        // exists.
        return hasEmployee() && logic.isCheckedIn();
    }

    public ArrayList getZones() {
        return logic.getEmployeeProperty().getZones().getValue();
    }

    public TreeMap<Integer, ShiftTime> getShiftTimes() {
        String json = getShiftsJson();
        // A null, empty or whitespace-only string skips parsing and yields an empty map.
        if (!TextUtils.isEmpty(json) && !json.trim().equals("")) {
            try {
                TreeMap<Integer, ShiftTime> shiftTimeList = new TreeMap<>();
                JSONArray array = new JSONArray(json.trim());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    String start_time = item.getString("start_time");
                    String end_time = item.getString("end_time");
                    // Keys are day_order parsed as an int, so entries come out sorted by day, and
                    // a repeated day keeps only its last item; for example, two items with
                    // day_order "2" leave only the second one's times.
                    shiftTimeList.put(Integer.parseInt(item.getString("day_order")), new ShiftTime(start_time, end_time));
                }
                return shiftTimeList;
            } catch (Exception e) {
                e.printStackTrace();
                return new TreeMap<>();
            }
        }
        return new TreeMap<>();
    }


    public String getShiftsJson() {
        return logic.getEmployeeProperty().getShift().getValue();
    }

    public Logic getLogic() {
        return logic;
    }

    public CheckKind getCheckKind() {
        // Type 1 maps to GEO, 2 to TAG, and every other value, such as 0 or 3, maps to BOTH.
        switch (logic.getEmployeeModel().getProperties().getType().getValue()) {
            case 1: {
                return CheckKind.GEO;
            }
            case 2: {
                return CheckKind.TAG;
            }
            default: {
                return CheckKind.BOTH;
            }
        }
    }

    public ArrayList getZonesWithoutMaster() {
        return logic.getEmployeeProperty().getZonesWithoutMaster().getValue();
    }

    public int getRequiredCount() {
        return logic.getEmployeeProperty().getCheckInVerification().getValue();
    }


    public ArrayList getShifts() {
        String json = getShiftsJson();
        if (!TextUtils.isEmpty(json) && !json.trim().equals("")) {
            try {
                ArrayList<Shift> shiftList = new ArrayList<>();
                JSONArray array = new JSONArray(json.trim());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    String start_time = item.getString("start_time");
                    String end_time = item.getString("end_time");
                    String day_order = item.getString("day_order");
                    // Each JSON item becomes two entries in array order: its start time with 1 as
                    // the third argument and its end time with 2. So n items give 2n entries, and
                    // unlike getShiftTimes, repeated days are all kept.
                    shiftList.add(new Shift(day_order,start_time, 1));
                    shiftList.add(new Shift(day_order,end_time, 2));
                }
                return shiftList;
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList<>();
            }

        }
        return new ArrayList<>();
    }

    public Zone getMasterZone() {
        return logic.getEmployeeProperty().getMasterZone().getValue();
    }


    public static class Generator{

        /**
         * The checks and saves run in doInBackground, and result receives the outcome in
         * onPostExecute, on the main thread.
         */
        public static void generateDummyData(final int number, final Action<GenerateResult> result) {
            new AsyncTask<Void, Void, GenerateResult>() {
                @Override
                protected GenerateResult doInBackground(Void... voids) {
                    try {
                        // The checks run in this order, so the first failure is the one reported;
                        // for example, an employee who is neither checked in nor real-time gets
                        // NOT_CHECKED_IN.
                        if (!AppService.getInstance().getChecks().hasEmployee()) return GenerateResult.NO_EMPLOYEE;
                        if (!AppService.getInstance().getChecks().isCheckedIn()) return GenerateResult.NOT_CHECKED_IN;
                        if (!AppService.getInstance().getChecks().isRealTime()) return GenerateResult.NOT_REAL_TIME;
                        Employee employee = AppChecks.getInstance().getLogic().getEmployeeModel().getEmployee();
                        // Record i is stamped with DateTools.dateAfterSeconds(i), so a number of 3
                        // gives offsets of 1, 2 and 3 seconds. A number of zero or less saves
                        // nothing and still returns SUCESS.
                        for (int i = 1; i <= number; i++) {
                            Record record = RecordFactory.createLocationRecordAt(
                                        employee,
                                        35.4, 34.123,10.0,"", DateTools.format(DateTools.dateAfterSeconds(i))
                            );
                            AppService.getInstance().saveRecord(record);
                        }
                        return GenerateResult.SUCESS;
                    } catch (Exception e) {
                        return GenerateResult.NOT_INIT;
                    }

                }


                @Override
                protected void onPostExecute(GenerateResult generateResult) {
                    super.onPostExecute(generateResult);
                    result.accept(generateResult);
                }
            }.execute();
        }

        public enum GenerateResult {
            /**
             * Each constant carries the text that getMessage returns.
             */
            SUCESS("Dummy data generated"),NO_EMPLOYEE("You must login first"),NOT_CHECKED_IN("You must check in first"), NOT_INIT("service not initialised"),NOT_REAL_TIME("Employee Not Realtime");

            String message;

            GenerateResult(String message) {
                this.message = message;
            }

            public String getMessage() {return message;}

        }
    }
}
