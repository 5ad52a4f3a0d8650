// Stand-in for the NumberPicker library (com.travijuu:numberpicker), which no registry here serves:
// only the members this app calls. A minus button, the value and a plus button; the value stays
// between 0 and the maximum, and each tap that changes it tells the listener.
package com.travijuu.numberpicker.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.travijuu.numberpicker.library.Enums.ActionEnum;
import com.travijuu.numberpicker.library.Interface.ValueChangedListener;

public class NumberPicker extends LinearLayout {
    private final Button minus;
    private final Button plus;
    private final TextView display;
    private int value = 0;
    private int max = Integer.MAX_VALUE;
    private ValueChangedListener valueChangedListener;

    /**
     * The library also reads its own XML attributes (min, max, value, unit); this stub reads none
     * of them, so the picker starts at 0, steps by 1 and has no upper limit until setMax is
     * called.
     */
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minus = new Button(context);
        minus.setText("-");
        display = new TextView(context);
        display.setGravity(Gravity.CENTER);
        display.setMinEms(2);
        plus = new Button(context);
        plus.setText("+");
        addView(minus);
        addView(display);
        addView(plus);
        display.setText(String.valueOf(value));
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                change(-1, ActionEnum.DECREMENT);
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                change(1, ActionEnum.INCREMENT);
            }
        });
    }

    private void change(int step, ActionEnum action) {
        int next = value + step;
        if (next < 0 || next > max) {
            return;
        }
        setValue(next);
        if (valueChangedListener != null) {
            valueChangedListener.valueChanged(value, action);
        }
    }

    public void setMax(int max) {
        this.max = max;
        if (value > max) {
            setValue(max);
        }
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(value, max));
        display.setText(String.valueOf(this.value));
    }

    public int getValue() {
        return value;
    }

    public void setValueChangedListener(ValueChangedListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }
}
