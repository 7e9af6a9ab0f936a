package com.vuforia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Vuforia cloud target finder. It initializes when it is given a database access
 * key and secret; while recognizing, it finds the target shown to the camera and, once tracking is
 * enabled for it, tracks it until it is taken away or the trackables are cleared.
 */
public class TargetFinder {

    private String access;
    private String secret;
    private int initState;
    private boolean recognizing;
    private final List<TargetSearchResult> results = new ArrayList<>();
    String tracked;

    public boolean startInit(String access, String secret) {
        this.access = access;
        this.secret = secret;
        initState = 1;
        return true;
    }

    public void waitUntilInitFinished() {
        // 2: initialized; -2: the service refuses a missing key
        initState = access == null || access.isEmpty() || secret == null || secret.isEmpty() ? -2 : 2;
    }

    public int getInitState() {
        return initState;
    }

    public boolean startRecognition() {
        recognizing = initState == 2;
        return recognizing;
    }

    public boolean stop() {
        recognizing = false;
        return true;
    }

    /** 2: new results; 0: none; -3 or -4: the finder could not initialize (no network, no service). */
    public int updateSearchResults() {
        results.clear();
        if (initState != 2) {
            return initState == -1 ? -3 : -4;
        }
        if (recognizing && Vuforia.shownTarget != null && !Vuforia.shownTarget.equals(tracked)) {
            results.add(new TargetSearchResult(Vuforia.shownTarget));
            return 2;
        }
        return 0;
    }

    public int getResultCount() {
        return results.size();
    }

    public TargetSearchResult getResult(int index) {
        return results.get(index);
    }

    public Object enableTracking(TargetSearchResult result) {
        tracked = result.getTargetName();
        return result;
    }

    public void clearTrackables() {
        tracked = null;
    }
}
