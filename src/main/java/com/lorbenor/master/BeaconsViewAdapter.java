package com.lorbenor.master;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row a beacon, showing its text.
 */
public class BeaconsViewAdapter extends ArrayAdapter<Object> {

    public BeaconsViewAdapter(Context context, List<Object> beacons) {
        super(context, android.R.layout.simple_list_item_1, beacons);
    }
}
