package com.lorbenor.master;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorbenor.master.backend.AppInfo;

import java.util.ArrayList;

import sdk.lorbenor.ArLorbenor;
import sdk.lorbenor.BLKBarcode;
import sdk.lorbenor.BLKMarker;
import sdk.lorbenor.models.Marker;

/**
 * The history: the markers read (by id or by the AR scan) and the barcodes of the SDK, or with the argument "starred" only
 * the favourite ones.
 */
public class FragmentHistory extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean starred = getArguments().getBoolean("starred");
        ArrayList<String> favourites = AppInfo.getInstance().favouritesList;
        ArrayList<Object> items = new ArrayList<>();
        // The markers read by id, then those read by the AR scan, each once.
        ArrayList<Marker> read = new ArrayList<>(ArLorbenor.getInstance().readMarkers);
        for (Marker marker : ArLorbenor.getInstance().markers) {
            if (!read.contains(marker)) {
                read.add(marker);
            }
        }
        for (Marker marker : read) {
            BLKMarker blkMarker = new BLKMarker(marker);
            if (!starred || favourites.contains(blkMarker.getMarkerId())) {
                items.add(blkMarker);
            }
        }
        for (BLKBarcode barcode : ArLorbenor.getInstance().barcodes) {
            if (!starred || favourites.contains(barcode.getUrl())) {
                items.add(barcode);
            }
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ListViewAdapter(this, items, starred));
        return listView;
    }
}
