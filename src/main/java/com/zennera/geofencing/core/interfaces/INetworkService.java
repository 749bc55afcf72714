package com.zennera.geofencing.core.interfaces;

import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;

import java.util.HashMap;

/**
 * Sends request parameters to the server. The employee log and timed employee requests take
 * success and error actions, and syncRecords returns the result directly instead of through a
 * callback.
 */
public interface INetworkService {

	void fetchEmployeeLogs(HashMap<String, Object> params,Action successAction,Action errorAction);
	void fetchEmployeeWithTimeout(HashMap<String, Object> params,Action successAction,Action errorAction,int timeoutSeconds);

	WebResult syncRecords(HashMap<String, Object> params);
	void fetchEmployee(HashMap<String, Object> params, Action callback);
	void fetchLastRecord(HashMap<String, Object> params, Action callback);
	void fetchLocationName(HashMap<String, Object> params, Action callback);
	void signIn(HashMap<String, Object> params, Action callback);
	void sendSmsCode(HashMap<String, Object> params, Action callback);

	void getTags(HashMap<String, Object> params, Action callback);
	void getPlans(Action callback);
	void getDomains(Action callback);
	void getCountries(Action callback);
	void checkUsernameAndEmail(HashMap<String, Object> params, Action callback);
	void registerCompany(HashMap<String, Object> params, Action callback);

	boolean isConnected();
}
