/*
 * Loads one Vuforia data set per startup marker off the UI thread and activates each one that
 * loads. onPreExecute copies the marker list on the UI thread, so background work iterates a
 * snapshot. Each created data set is added to the fragment's dataSets, which doUnloadTrackersData
 * later deactivates and destroys. Creation and load failures are logged and skipped.
 */
package sdk.lorbenor;

import android.os.AsyncTask;
import android.util.Log;

import com.vuforia.DataSet;
import com.vuforia.ObjectTracker;

import java.util.ArrayList;

import sdk.lorbenor.ar.VideoPlayback.PlaybackHeaderException;
import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.models.Startup;

public class ArFragmentLoadDataSetsTask extends AsyncTask<Void, Void, Void> {
    /**
     * Snapshot of the startup markers, replaced in onPreExecute; stays empty if startup has none.
     */
    public ArrayList<Startup.MarkersBean> markers = new ArrayList<>();

    @Override
    public void onPreExecute() {

        super.onPreExecute();
        // The list is cast to ArrayList before cloning, so getMarkers must return an ArrayList.
        markers = (ArrayList<Startup.MarkersBean>) (ArFragment.getArLorbenor(this.listener.fragment).startup.getMarkers() != null
                ? ArFragment.getArLorbenor(this.listener.fragment).startup.getMarkers()
                : new ArrayList<Startup.MarkersBean>()).clone();
    }

    public final ObjectTracker tracker;
    public final ArFragmentApplicationControl listener;

    public ArFragmentLoadDataSetsTask(ArFragmentApplicationControl listener, final ObjectTracker tracker) {
        this.listener = listener;
        this.tracker = tracker;
    }

    @Override
    public Void doInBackground(Void... params) {


        try {
            return loadDataSets(params);

        } catch (PlaybackHeaderException e) {
            return null;
        }

    }

    public Void loadDataSets(Void... params) {
        // The null check reads the live startup markers, while the loop walks the snapshot.
        if (ArFragment.getArLorbenor(this.listener.fragment).startup.getMarkers() != null) {
            for (final Startup.MarkersBean bean : markers) {
                DataSet dataSet = this.tracker.createDataSet();
                if (dataSet == null) {
                    Log.d(XorCharDecoder.getChars(4, ""), XorCharDecoder.getChars(3, ""));
                    continue;
                }
                // Added before loading, so a data set that fails to load is still held for later
                // destruction.
                this.listener.fragment.dataSets.add(dataSet);
                // Each data set comes from the marker XML file found by the marker's title.
                if (dataSet.load(LorbenorUtils.getMarkerXmlFile(bean.getTitle(), this.listener.fragment.activity).getAbsolutePath(), 2)) {
                    this.tracker.activateDataSet(dataSet);

                } else
                    Log.d(XorStringDecoder.replace("", 2), XorStringDecoder.replace("", 5) + LorbenorUtils.getMarkerXmlFile(bean.getTitle(), this.listener.fragment.activity).getAbsolutePath());
            }
        }


        return null;
    }


}
