/*
 * Array adapter for spinner text that sets the bundled droid.ttf font on each row, both in the
 * closed spinner and in its drop-down list.
 */
package com.jaltelio.elattar;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context passed in.
     */
    Typeface font = Typeface.createFromAsset(getContext().getAssets(),"fonts/droid.ttf");

    SpinnerAdapter(Context context,int textViewResourceId
            ,List<String> objects)
    {
        super(context,textViewResourceId,objects);
    }


    // Affects default (closed) state of the spinner
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs a layout whose view is a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);

        view.setTypeface(font);

        return view;
    }

    // Affects opened state of the spinner
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(font);
        return view;
    }


}
