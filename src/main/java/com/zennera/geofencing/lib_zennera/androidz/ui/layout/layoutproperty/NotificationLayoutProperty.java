/*
 * Holds the popup's observable title, which starts as null until a value is set.
 */
package com.zennera.geofencing.lib_zennera.androidz.ui.layout.layoutproperty;

import com.zennera.geofencing.lib_zennera.javaz.implementation.SimpleProperty;

public class NotificationLayoutProperty {
    public final SimpleProperty<String> title;
    
    public NotificationLayoutProperty() {
        title = new SimpleProperty<String>(null);
    }
}
