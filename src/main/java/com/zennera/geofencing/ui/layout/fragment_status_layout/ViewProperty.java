/*
 * Groups the observable values that StateFragmentView binds to the status layout: message text,
 * text and background colours seeded from resource ids, and four visibility flags that start as
 * null.
 */
package com.zennera.geofencing.ui.layout.fragment_status_layout;

import com.zennera.geofencing.R;
import com.zennera.geofencing.lib_zennera.javaz.implementation.SimpleProperty;

public class ViewProperty {
    /**
     * Starts null, which the bound listener treats like an empty string by hiding the text view.
     */
    public final SimpleProperty message = new SimpleProperty(null);
    public final SimpleProperty  textColor = new SimpleProperty(R.color.status_text);
    public final SimpleProperty  backgroundColor = new SimpleProperty(R.color.status_background);
    public final SimpleProperty swipeButtonVisible = new SimpleProperty(null);
    public final SimpleProperty iconVisible = new SimpleProperty(null);
    public final SimpleProperty primaryButtonVisible = new SimpleProperty(null);
    public final SimpleProperty closeButtonVisible = new SimpleProperty(null);
}
