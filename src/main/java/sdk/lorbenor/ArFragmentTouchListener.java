/*
 * Handles ACTION_DOWN taps on the AR view for the current marker. It finds the marker's index in
 * the startup list, moves the tap into the renderer's coordinates, and when the tap lands inside
 * that target it toggles video playback, runs the touched marker action or starts fullscreen
 * playback, depending on target type and player state. pausedVideoIndex is shared with the
 * fragment: while a video is paused, taps on other targets are ignored, and playing or acting
 * clears it. Returns true once the pause check passes, false otherwise.
 */
package sdk.lorbenor;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import sdk.lorbenor.models.Marker;
import sdk.lorbenor.models.Startup;

public class ArFragmentTouchListener implements View.OnTouchListener {
    public final ArFragment fragment;

    public ArFragmentTouchListener(ArFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {


            final Marker correspondingMarker = ArFragment.getArLorbenor(fragment).getCurrentMarker();

            if (correspondingMarker != null && ArFragment.getTargetTextures(fragment) != null) {

                // Found by equality with a MarkersBean built from the target's N; the same index
                // selects the video player and the renderer's video state.
                int targetIndex = ArFragment.getArLorbenor(fragment).startup.getMarkers().indexOf(new Startup.MarkersBean(correspondingMarker.getTarget().getN()));

                // react only when no video is paused or the tap is on the paused one
                if (fragment.pausedVideoIndex < 0 || fragment.pausedVideoIndex == targetIndex) {

                    DisplayMetrics dm = new DisplayMetrics();
                    Display display = fragment.activity.getWindowManager().getDefaultDisplay();
                    display.getMetrics(dm);

                    int[] viewLocation = new int[2];
                    fragment.arContainer.getLocationOnScreen(viewLocation);
                    float touchPos_x = event.getX();
                    float touchPos_y = event.getRawY();
                    int displayHeight = dm.heightPixels;

                    final int viewTopLocation = viewLocation[1];
                    final int containerViewHeight = fragment.arContainer.getHeight();
                    // Example: display 1920 px high, container top 200 and height 1600 gives
                    // bottomPadding 120, so raw y 500 becomes 620; x is taken relative to the
                    // view, not raw.
                    final float bottomPadding = displayHeight - (viewTopLocation + containerViewHeight);
                    touchPos_y += bottomPadding;

                    // Needs a renderer, a tap inside this target and a player at this index;
                    // otherwise nothing happens, but the event is still consumed.
                    if (ArFragment.getRenderer(fragment) != null
                            && ArFragment.getRenderer(fragment).isTapOnScreenInsideTarget(targetIndex, touchPos_x, touchPos_y)
                            && ArFragment.getVideoPlayers(fragment)[targetIndex] != null) {
                        // For a video target that has not reached its end the tap toggles
                        // playback: PLAYING pauses and remembers the index, any other state plays
                        // in place.
                        if (correspondingMarker.getTargetType() == Finals.TargetType.VIDEO && ArFragment.getRenderer(fragment).videoStates[targetIndex] != VideoPlayerHelper.MEDIA_STATE.REACHED_END) {
                            if (ArFragment.getRenderer(fragment).videoStates[targetIndex] == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
                                // pause that Video
                                ArFragment.getVideoPlayers(fragment)[targetIndex].pause();
                                fragment.pausedVideoIndex = targetIndex;


                            } else {
                                // Play the video
                                fragment.pausedVideoIndex = -1;
                                ArFragment.getVideoPlayers(fragment)[targetIndex].play(false, -1, true);

                            }
                        } else {
                            // Reached by non-video targets and by videos at their end: a
                            // texture-playable player or TEXTURE target may run an action,
                            // otherwise a fullscreen-capable player plays fullscreen.
                            if (ArFragment.getVideoPlayers(fragment)[targetIndex].isPlayableOnTexture() || correspondingMarker.getTargetType() == Finals.TargetType.TEXTURE) {


                                fragment.pausedVideoIndex = -1;
                                // check if the video State is in this case. READY, REACHED_END,PAUSED, STOPPED or NOT_READY
                                if (ArFragment.getRenderer(fragment).videoStates[targetIndex] == VideoPlayerHelper.MEDIA_STATE.PAUSED
                                        || ArFragment.getRenderer(fragment).videoStates[targetIndex] == VideoPlayerHelper.MEDIA_STATE.READY
                                        || ArFragment.getRenderer(fragment).videoStates[targetIndex] == VideoPlayerHelper.MEDIA_STATE.STOPPED
                                        || ArFragment.getRenderer(fragment).videoStates[targetIndex] == VideoPlayerHelper.MEDIA_STATE.NOT_READY
                                        || ArFragment.getRenderer(fragment).videoStates[targetIndex] == VideoPlayerHelper.MEDIA_STATE.REACHED_END
                                        || correspondingMarker.getTargetType() == Finals.TargetType.TEXTURE || ArFragment.getArLorbenor(fragment).forceActions) {


                                    // The selected target is set before the lookup; when the
                                    // renderer returns no action, nothing is performed.
                                    ArFragment.setSelectedTarget(fragment, targetIndex);
                                    Marker.TargetBean.ActBean actBean = ArFragment.getRenderer(fragment).getActionSelected(correspondingMarker, targetIndex, touchPos_x, touchPos_y);
                                    if (actBean != null)
                                        ArFragment.performAction(fragment, correspondingMarker, actBean);

                                }
                            } else if (ArFragment.getVideoPlayers(fragment)[targetIndex].isPlayableFullscreen()) {
                                // The SDK singleton's fullscreenRequested flag is set before
                                // fullscreen playback starts, and the paused index is cleared.
                                ArLorbenor.getInstance().fullscreenRequested = true;
                                fragment.pausedVideoIndex = -1;
                                // video will play fullScreen
                                ArFragment.getVideoPlayers(fragment)[targetIndex].play(true, -1, true);
                            }
                        }
                    }
                    // The event is consumed once the pause check passes, even if the tap missed
                    // the target.
                    result = true;
                }
            }
        }
        return result;

    }
}
