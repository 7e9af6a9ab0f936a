/*
 * Unlike the Vuforia tracker, start and stop here only set the flag that
 * TrackerManager.updateState reads, and data sets sit in a plain list.
 */
package com.vuforia;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Vuforia image tracker: its data sets and its cloud target finder. */
public class ObjectTracker extends Tracker {

    private static final Type TYPE = new Type();
    private final List<DataSet> activeDataSets = new ArrayList<>();
    private final TargetFinder targetFinder = new TargetFinder();
    boolean started;

    public static Type getClassType() {
        return TYPE;
    }

    public DataSet createDataSet() {
        return new DataSet();
    }

    public boolean activateDataSet(DataSet dataSet) {
        return activeDataSets.add(dataSet);
    }

    public boolean deactivateDataSet(DataSet dataSet) {
        return activeDataSets.remove(dataSet);
    }

    public boolean destroyDataSet(DataSet dataSet) {
        return !activeDataSets.contains(dataSet);
    }

    public DataSet getActiveDataSet(int index) {
        return index < activeDataSets.size() ? activeDataSets.get(index) : null;
    }

    public TargetFinder getTargetFinder() {
        return targetFinder;
    }

    public boolean start() {
        started = true;
        return true;
    }

    public void stop() {
        started = false;
    }
}
