package com.tools.deviceinfo;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The adapter of the apps filter spinner: one text row per item, in the given layout.
 */
public class SpinnerArrayAdapter extends ArrayAdapter<String> {

    public SpinnerArrayAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }
}
