/*
 * Handles the reply to a Retrofit request that checks one marker, and updates the renderer's
 * shared markers, checkedMarkers and cachedMarkers lists. A reply with no body takes the failure
 * path. Otherwise the reply's status decides the outcome: a marker whose target changed has its
 * files deleted and is replaced, a new marker is added or locked, or the old marker is only
 * recorded as checked. Each path ends by posting a request-done or a request-failed task to a
 * Handler.
 */
package sdk.lorbenor;

import android.os.Handler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.lib.UtilFiles;
import sdk.lorbenor.models.Marker;

public class VideoPlaybackRendererMarkerFinderCallback implements Callback<Marker> {
    public final VideoPlaybackRenderer renderer;
    /**
     * This marker is looked up in markers only on failure, and the list's equal element, not this
     * object, is what gets recorded as checked.
     */
    public final Marker failedMarker;
    public final Marker oldMarker;
    public final String targetName;

    public VideoPlaybackRendererMarkerFinderCallback(final VideoPlaybackRenderer renderer, final Marker oldMarker, final String targetName, final Marker failedMarker) {
        this.renderer = renderer;
        this.oldMarker = oldMarker;
        this.targetName = targetName;
        this.failedMarker = failedMarker;
    }

    @Override
    public void onFailure(final Call<Marker> call, final Throwable t) {
        if (VideoPlaybackRenderer.getLorbenor(this.renderer).markers.contains(failedMarker)) {
            final Marker heldMarker = VideoPlaybackRenderer.getLorbenor(this.renderer).markers.get(VideoPlaybackRenderer.getLorbenor(this.renderer).markers.indexOf(failedMarker));
            VideoPlaybackRenderer.getLorbenor(this.renderer).checkedMarkers.add(heldMarker);
        }
        new Handler().post(new VideoPlaybackRendererRequestFailed(this));
    }

    @Override
    public void onResponse(final Call<Marker> call, final Response<Marker> response) {
        final Marker newMarker = response.body();
        // An error status has no body: the check failed
        if (newMarker == null) {
            // The throwable is null here, and onFailure never reads it. The return keeps the done
            // task from being posted after the failed one.
            onFailure(call, null);
            return;
        }
        // The status ordinal is translated to a case number. A status mapped to none of 1, 2 or 3
        // changes no list and only posts done.
        switch (VideoPlaybackRendererSwitchMaps.$SwitchMap$sdk$lorbenor$Finals$FinderRequestStatus[newMarker.getStatusEnum().ordinal()]) {
            case 1: {
                // An update value that differs from the stored one makes the local target stale.
                // Its folder and zip are deleted, and the old marker leaves all three lists before
                // the new one may be added.
                if (oldMarker != null && newMarker.getTarget().getUpd() != oldMarker.getTarget().getUpd()) {
                    UtilFiles.deleteRecursive(LorbenorUtils.getTargetFolder(targetName, VideoPlaybackRenderer.getActivity(this.renderer)));
                    LorbenorUtils.getTargetZipFile(targetName, VideoPlaybackRenderer.getActivity(this.renderer)).delete();
                    VideoPlaybackRenderer.getLorbenor(this.renderer).markers.remove(oldMarker);
                    VideoPlaybackRenderer.getLorbenor(this.renderer).checkedMarkers.remove(oldMarker);
                    VideoPlaybackRenderer.getLorbenor(this.renderer).cachedMarkers.remove(oldMarker);
                    if (!VideoPlaybackRenderer.getLorbenor(this.renderer).markers.contains(newMarker)) {
                        newMarker.setFirstReadingDate(System.currentTimeMillis());
                        if (newMarker.canViewThisMarker(VideoPlaybackRenderer.getLorbenor(this.renderer).markers, VideoPlaybackRenderer.getLorbenor(this.renderer).config)) {
                            VideoPlaybackRenderer.getLorbenor(this.renderer).markers.add(newMarker);
                        }
                    }
                }
                else if (oldMarker == null && !VideoPlaybackRenderer.getLorbenor(this.renderer).markers.contains(newMarker)) {
                    newMarker.setFirstReadingDate(System.currentTimeMillis());
                    if (!newMarker.canViewThisMarker(VideoPlaybackRenderer.getLorbenor(this.renderer).markers, VideoPlaybackRenderer.getLorbenor(this.renderer).config)) {
                        // A marker that can't be viewed is not added to markers. Instead, the
                        // renderer's locked state is set from isCacciaAlTesoro, called with the
                        // same config.
                        VideoPlaybackRenderer.setMarkerLocked(this.renderer, newMarker.isCacciaAlTesoro(VideoPlaybackRenderer.getLorbenor(this.renderer).config));
                    }
                    else {
                        VideoPlaybackRenderer.getLorbenor(this.renderer).markers.add(newMarker);
                    }
                }
                // Every case-1 path reaches this line, so the new marker counts as checked even
                // when it is unchanged, locked or not added.
                VideoPlaybackRenderer.getLorbenor(this.renderer).checkedMarkers.add(newMarker);
                break;
            }
            case 2: {
                VideoPlaybackRenderer.getLorbenor(this.renderer).checkedMarkers.add(oldMarker);
                break;
            }
            case 3: {
                if (oldMarker != null) {
                    VideoPlaybackRenderer.getLorbenor(this.renderer).checkedMarkers.add(oldMarker);
                }
                break;
            }
            default: {
                break;
            }
        }
        new Handler().post(new VideoPlaybackRendererRequestDone(this));
    }
}
