package com.zennera.geofencing.core.interfaces;

import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;
import com.zennera.geofencing.lib_zennera.javaz.web.WebResult;

import java.util.HashMap;

/**
 * Sends request parameters to the server. The send variants take success and error actions,
 * sendWithRetry also takes a retry count, and sendSync returns the result directly instead of
 * through a callback.
 */
public interface INetworkService {

	void sendWithFallback(HashMap<String, Object> params,Action successAction,Action errorAction);
	void sendWithRetry(HashMap<String, Object> params,Action successAction,Action errorAction,int retryCount);

	WebResult sendSync(HashMap<String, Object> params);
	void post(HashMap<String, Object> params, Action callback);
	void get(HashMap<String, Object> params, Action callback);
	void upload(HashMap<String, Object> params, Action callback);
	void download(HashMap<String, Object> params, Action callback);
	void delete(HashMap<String, Object> params, Action callback);

	void getTags(HashMap<String, Object> params, Action callback);
	void getPlans(Action callback);
	void getDomains(Action callback);
	void getCountries(Action callback);
	void checkUsernameAndEmail(HashMap<String, Object> params, Action callback);
	void registerCompany(HashMap<String, Object> params, Action callback);

	boolean isConnected();
}
