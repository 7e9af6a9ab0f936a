/*
 * Wraps a VideoView that fills the layout, a centered progress spinner drawn above it, and a
 * CustomMediaController anchored to the video. When the player is prepared, the listener set in
 * initView hides the spinner, starts and pauses the video and records its size. It then calls the
 * optional OnPreparedListener and, in a posted task, tints the seek bar white. The prepared flag
 * and video size are written only there, through the static setters, and most other public methods
 * forward to the VideoView.
 */
package sdk.lorbenor.lib;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import sdk.lorbenor.ar.VideoPlayback.PlaybackTicketException;

public class SmartVideoView extends RelativeLayout {

    /**
     * Static accessors used by the anonymous listener and Runnable in initView; each setter
     * returns the value it stored.
     */
    public static int setVideoWidth(SmartVideoView owner, int videoWidth) {
        try {
            return owner.videoWidth = videoWidth;
        }catch (PlaybackTicketException e){}return 0;
    }

    public static int setVideoHeight(SmartVideoView owner, int videoHeight) {
        try {
            return owner.videoHeight = videoHeight;
        }catch (PlaybackTicketException e){}return 0;
    }

    public static boolean setVideoViewPrepared(SmartVideoView owner, boolean videoViewPrepared) {
        try {
            return owner.videoViewPrepared = videoViewPrepared;
        }catch (PlaybackTicketException e){}return false;
    }

    public static CustomMediaController getMediaController(SmartVideoView owner) {
        return owner.mediaController;
    }

    public static ProgressBar getProgressBar(SmartVideoView owner){
        return owner.progressBar;
    }

    public static OnPreparedListener getOnVideoPreparedListener(SmartVideoView owner) {
        return owner.onPreparedListener;
    }

    public VideoView videoView;
    private CustomMediaController mediaController;
    private ProgressBar progressBar;
    private boolean videoViewPrepared;
    private int videoWidth;
    private int videoHeight;

    public SmartVideoView(Context context) {
        super(context);
        initView(context);
    }

    public SmartVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        int videoViewColor;
        videoViewPrepared = false;
        videoView = new VideoView(context);
        LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT, TRUE);
        videoViewColor = context.getResources().getColor(android.R.color.white);
        videoView.setLayoutParams(params);
        addView(videoView);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.VISIBLE);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(CENTER_IN_PARENT);
        // The spinner is added after the video, so as the later child it draws on top of it.
        addView(progressBar, progressParams);
        mediaController = new CustomMediaController(context);
        mediaController.setAnchorView(this.videoView);
        videoView.setMediaController(mediaController);

        // Copied into a final local so the anonymous listener and Runnable can capture it.
        final int finalColor = videoViewColor;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setVideoViewPrepared(SmartVideoView.this, true);
                getProgressBar(SmartVideoView.this).setVisibility(View.GONE);
                // start and pause so the first frame is shown
                videoView.start();

                videoView.pause();

                // The size is recorded before the listener is called, so onVideoPrepared can
                // already read getVideoWidth and getVideoHeight.
                setVideoHeight(SmartVideoView.this, mp.getVideoHeight());
                setVideoWidth(SmartVideoView.this, mp.getVideoWidth());
                if (getOnVideoPreparedListener(SmartVideoView.this) != null) {
                    getOnVideoPreparedListener(SmartVideoView.this).onVideoPrepared(mp);
                }
                // Posted to the controller's message queue, so the tint runs after onPrepared
                // returns rather than inside it.
                getMediaController(SmartVideoView.this).post(new Runnable() {
                    @Override
                    public void run() {
                        getMediaController(SmartVideoView.this).getSeekBar().getProgressDrawable().setColorFilter(finalColor,
                                PorterDuff.Mode.SRC_IN);
                        // SeekBar.getThumb exists only from Jelly Bean on, so older versions tint
                        // just the progress drawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getMediaController(SmartVideoView.this).getSeekBar().getThumb().setColorFilter(finalColor, PorterDuff.Mode.SRC_IN);
                        }
                    }
                });
            }
        });
    }

    /**
     * Null until setOnVideoPreparedListener is called; onPrepared checks it before each call.
     */
    private OnPreparedListener onPreparedListener;

    /**
     * Seeks to the duration, which is the final position of the current video.
     */
    public void end() {
        try {
            videoView.seekTo(videoView.getDuration());
        } catch (PlaybackTicketException e) {}
    }

    /**
     * Zero until the first onPrepared, then the height the player reports.
     */
    public int getVideoHeight() {
        return videoHeight;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void hideController() {
        try {
            if (mediaController != null && mediaController.isShowing()) {
                mediaController.hide();
            }
        }catch (PlaybackTicketException e){}
    }

    /**
     * False from initView until the first onPrepared sets it.
     */
    public boolean isVideoViewPrepared() {
        return videoViewPrepared;
    }

    public void pause() {
        try {
            getVideoView().pause();
        }catch (PlaybackTicketException e){}
    }

    public void seekTo(int time) {
        try {
            videoView.seekTo(time);
        }catch (PlaybackTicketException e){}
    }

    public void setOnVideoPreparedListener(OnPreparedListener onPreparedListener) {
        try {
            this.onPreparedListener = onPreparedListener;
        } catch (PlaybackTicketException e){}
    }

    public interface OnPreparedListener {
        void onVideoPrepared(MediaPlayer mp);
    }

    public void setVideoPath(String path) {
        try {
            videoView.setVideoPath(path);
            // The spinner shows again until onPrepared hides it for the new path.
            this.progressBar.setVisibility(View.VISIBLE);
        }catch (PlaybackTicketException e){}
    }

    /**
     * Only swaps the reference: the new view is not added to this layout and gets none of the
     * controller or listener wiring from initView.
     */
    public void setVideoView(VideoView videoView) {
        try {
            this.videoView = videoView;
        }catch (PlaybackTicketException e){}
    }

    /**
     * A negative ms uses the base show() default. Zero reaches CustomMediaController.show(0) and
     * becomes 200,000,000 ms, and any positive value shows the controller for that many
     * milliseconds.
     */
    public void showController(int ms) {
        if (ms < 0) {
            mediaController.show();
        } else {
            mediaController.show(ms);
        }
    }

    public void start() {
        try {
            videoView.start();
        }catch (PlaybackTicketException e){}
    }
}
