package sdk.lorbenor;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

import sdk.lorbenor.lib.SmartVideoView;

/**
 * Plays the video of one target through a media player: loaded from the target's files, then
 * played on the target, paused and followed to its end. A video that cannot play on the target
 * plays full screen.
 */
public class VideoPlayerHelper {

    public enum MEDIA_STATE {
        REACHED_END, PAUSED, STOPPED, PLAYING, READY, NOT_READY, ERROR
    }

    private final Activity activity;
    private MediaPlayer mediaPlayer;
    private String fileName;
    private MEDIA_STATE state = MEDIA_STATE.NOT_READY;
    private boolean playableOnTexture;

    public VideoPlayerHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean load(String fileName) {
        unload();
        this.fileName = fileName;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(mp -> state = MEDIA_STATE.REACHED_END);
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            // Unhandled, the error ends the video (REACHED_END); it then plays only full screen
            playableOnTexture = false;
            return false;
        });
        try {
            mediaPlayer.setDataSource(fileName);
            mediaPlayer.prepare();
            state = MEDIA_STATE.READY;
        } catch (IOException | RuntimeException e) {
            state = MEDIA_STATE.ERROR;
        }
        playableOnTexture = state == MEDIA_STATE.READY;
        return state == MEDIA_STATE.READY;
    }

    public void unload() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = MEDIA_STATE.NOT_READY;
        playableOnTexture = false;
    }

    public MEDIA_STATE getStatus() {
        return state;
    }

    public boolean isPlayableOnTexture() {
        return playableOnTexture;
    }

    public boolean isPlayableFullscreen() {
        return fileName != null && new File(fileName).isFile();
    }

    /** Plays from seekPosition (milliseconds; -1 goes on from where it is), on the target or full screen. */
    public boolean play(boolean fullScreen, int seekPosition, boolean fromTap) {
        if (fullScreen) {
            if (!isPlayableFullscreen()) {
                return false;
            }
            SmartVideoView videoView = new SmartVideoView(activity);
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(videoView);
            videoView.setVideoPath(fileName);
            dialog.show();
            videoView.seekTo(Math.max(seekPosition, 0));
            videoView.start();
            return true;
        }
        if (!playableOnTexture) {
            return false;
        }
        if (seekPosition >= 0) {
            mediaPlayer.seekTo(seekPosition);
        }
        mediaPlayer.start();
        state = MEDIA_STATE.PLAYING;
        return true;
    }

    public boolean pause() {
        if (state != MEDIA_STATE.PLAYING) {
            return false;
        }
        mediaPlayer.pause();
        state = MEDIA_STATE.PAUSED;
        return true;
    }
}
