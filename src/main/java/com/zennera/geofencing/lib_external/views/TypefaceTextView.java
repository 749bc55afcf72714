package com.zennera.geofencing.lib_external.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text view the layouts use for styled labels; the font comes from the standard
 * fontFamily / textStyle attributes of the layout.
 */
public class TypefaceTextView extends AppCompatTextView {

    /**
     * Only the inflation constructor exists; creating this view in code needs an AttributeSet.
     */
    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
