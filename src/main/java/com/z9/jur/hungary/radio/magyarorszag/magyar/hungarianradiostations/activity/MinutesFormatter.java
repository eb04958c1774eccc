/*
 * Turns each number a NumberPicker shows into a localized minutes label.
 */
package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.activity;

import android.content.Context;
import android.widget.NumberPicker;

import com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.R;

/**
 * Labels the minutes picker's value with its unit.
 */
public class MinutesFormatter implements NumberPicker.Formatter {

    public Context context;

    public MinutesFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String format(int value) {
        // The value is the format argument of the minutes_format resource, which supplies the unit
        // text and where the number goes.
        return context.getString(R.string.minutes_format, value);
    }
}
