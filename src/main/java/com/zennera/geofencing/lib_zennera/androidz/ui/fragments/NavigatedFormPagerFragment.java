/*
 * Base for a form page: subclasses validate, submit and collect their values as a HashMap. Callers
 * attach success and failure actions through actionRequest.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.fragments;

import androidx.fragment.app.Fragment;

import com.zennera.geofencing.lib_zennera.javaz.listeners.Action;

import java.util.HashMap;

public abstract class NavigatedFormPagerFragment extends Fragment {

    /**
     * An inner class, so each instance belongs to one fragment. Both actions start as null until a
     * caller sets them.
     */
    public class ActionRequest {
        public Action successAction;
        public Action failureAction;
    }

    public ActionRequest actionRequest = new ActionRequest();

    public abstract boolean isFormValid();
    public abstract void submitForm();
    public abstract HashMap collectFormValues();
}
