/*
 * Forwards marker action callbacks to the owning ArFragment. A bitmap change stores the new bitmap
 * on the SDK instance and flags the current marker's target as changed but not loaded. A replay
 * restarts the video player at this listener's index. Permission needs become fragment permission
 * requests with distinct codes, 30041 for write storage and 30042 for phone calls. Bitmap change
 * and replay both clear the fragment's actionInProgress flag; the permission callbacks leave it
 * set.
 */
package sdk.lorbenor;

import android.graphics.Bitmap;

import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.models.Marker;

public class ArFragmentActionListener implements Marker.OnActionPerformed {
    public final ArFragment fragment;
    /**
     * Position of this target's player in the fragment's video player array; only onVideoReplay
     * uses it.
     */
    public final int index;

    public ArFragmentActionListener(ArFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onBitmapChange(Bitmap bitmap) {
        Marker marker = ArFragment.getArLorbenor(fragment).getCurrentMarker();
        marker.getFullFileName(fragment.activity, Finals.TargetFileType.CHANGE_BITMAP);
        ArFragment.getArLorbenor(fragment).setChangedBitmap(bitmap);
        Marker.TargetBean target = ArFragment.getArLorbenor(fragment).getCurrentMarker().getTarget();
        target.setBitmap_changed(true);
        target = ArFragment.getArLorbenor(fragment).getCurrentMarker().getTarget();
        target.setBitmap_loaded(false);
        fragment.actionInProgress=false;
    }

    @Override
    public void onVideoReplay() {
        fragment.pausedVideoIndex = -1;
        ArFragment.getVideoPlayers(fragment)[index].play(false, 0, true);
        fragment.actionInProgress=false;
    }

    @Override
    public void onNeedWriteStoragePermission() {
        fragment.requestPermissions(
                new String[] {XorStringDecoder.replace("", 1) },
                30041);
    }

    @Override
    public void onNeedCallPhonePermission() {
        fragment.requestPermissions(
                new String[] {XorCharDecoder.getChars(5, "") },
                30042);
    }
}
