/*
 * Shows one marker's content on its own screen: a video that ends in a tappable image, or the
 * image alone, chosen by the marker's target type. onCreate takes the marker from the shared
 * ArLorbenor instance, or, when a certain intent extra is present, looks it up among the loaded
 * markers. It then wires the buttons, opens a StatisticsManager session and decodes the image on a
 * worker thread. Taps on the image are turned into centred target coordinates and passed to
 * Marker.performAction through runAction; a permission grant re-enters runAction. Lifecycle
 * methods pause and resume the session and the video position, and onBackPressed closes the
 * session.
 */
package sdk.lorbenor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import sdk.lorbenor.ar.VideoPlayback.R;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.lib.SmartVideoView;
import sdk.lorbenor.lib.Utils;
import sdk.lorbenor.models.Marker;

public class TakeWithMeActivity extends AppCompatActivity {

    /**
     * Shared instance whose takeWithMeActive, running and videoPosition fields this activity reads
     * and writes, so its state outlives the activity.
     */
    private ArLorbenor arLorbenor;
    private ImageView backButton;
    private SmartVideoView videoView;
    private PhotoView photoView;
    private ProgressBar progressBar;
    private Marker currentMarker;
    private ViewFlipper viewFlipper;
    private StatisticsManager statisticsManager;
    private View statusBar;
    private TextView titleView;
    /**
     * True after hideControls runs; the video touch listener reads it to toggle between showing
     * and hiding the bars.
     */
    private boolean controlsHidden;
    /**
     * Timer that hides the controls 3000 ms after showControls; it is cancelled and replaced on
     * each show so only one is pending, and cancelled in onDestroy.
     */
    private Timer hideTimer;
    private TakeWithMeActivity activityContext;
    private ImageView skipVideoButton, shareButton;
    private RelativeLayout finalTextureLayout;
    /**
     * Pixel size of the target image, used to map taps. It comes from a bounds-only decode and
     * falls back to the video's size when that gives a value of zero or less.
     */
    private int videoWidth, videoHeight;
    /**
     * Set in onPause and cleared by the prepare listener, which then seeks to resumePosition when
     * the video is prepared again.
     */
    private boolean paused;
    /**
     * True once showFinalState has flipped to the image, so a re-prepare after a pause returns to
     * the image instead of replaying.
     */
    private boolean showingBitmap;
    /**
     * Playback position in milliseconds, saved in onPause only while the video child is on screen.
     */
    private int resumePosition;
    private Bitmap backgroundBitmap;
    /**
     * Action from the last tap, kept so onRequestPermissionsResult can run it again once a
     * permission is granted.
     */
    private Marker.TargetBean.ActBean pendingAction;
    /**
     * True until the first prepare outside campaign sessions, so the seek to
     * arLorbenor.videoPosition happens only once.
     */
    private boolean videoStartPending;
    /**
     * Selects between the two families of display events in getDisplayType; it is true whenever
     * the campaign extra is absent.
     */
    private boolean fromCampaign;
    private Finals.SessionType sessionType;
    private LinearLayout toolbar;
    /**
     * When true, the next prepare or resume leaves the video stopped; each of those paths clears
     * it after one use.
     */
    private boolean startPaused;
    /**
     * Set when sharing starts without write-storage permission, so the onResume that follows the
     * permission dialog does not restart the video.
     */
    private boolean waitingWritePermission;
    /**
     * Set when sharing paused a playing video; onResume restarts playback and clears it.
     */
    private boolean playOnResume;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_with_me);

        arLorbenor = ArLorbenor.getInstance();
        activityContext = this;
        showingBitmap = false;

        // Marks the screen as open on the shared instance; onBackPressed clears it. The listener
        // lets the shared instance close this screen through the same back path.
        arLorbenor.takeWithMeActive = true;
        arLorbenor.setTWMListener(new ArLorbenorTWMInterface() {
            @Override
            public void onFinishRequested() {
                onBackPressed();
            }
        });

        // Every loaded marker has its channels emptied. This runs before the lookup below, so a
        // marker found there also starts with none.
        for(Marker m : arLorbenor.loadedMarkers){
            m.getTarget().getChannels().clear();
        }

        statisticsManager = StatisticsManager.getInstance();
        currentMarker = arLorbenor.getCurrentMarker();
        videoStartPending = true;
        viewFlipper = findViewById(R.id.viewFlipper);
        finalTextureLayout = findViewById(R.id.layFinalTexture);
        videoView = findViewById(R.id.smartVideoView);
        photoView = findViewById(R.id.imageView);
        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.imageViewNavigationBack);
        skipVideoButton = findViewById(R.id.imageViewSkipVideo);
        shareButton = findViewById(R.id.imageViewShare);
        titleView = findViewById(R.id.textViewTitle);
        statusBar = findViewById(R.id.statusBar);
        toolbar = findViewById(R.id.toolbar);
        sessionType = Finals.SessionType.TAKE_WITH_ME;

        // Se è impostata questa extra, la sessione è di visualizzazione campagne
        Intent intent = getIntent();
        if(intent.hasExtra(XorStringDecoder.replace("", 2))){
            sessionType = Finals.SessionType.CAMPAGNE_VISUALIZZATE;

            // Prima di procedere, occore controllare se tra gli elementi caricati
            // C'è quello che dovrò visualizzare
            Marker m = new Marker(getIntent().getStringExtra(XorCharDecoder.getChars(4, "")));
            if(arLorbenor.loadedMarkers.contains(m)){
                currentMarker = arLorbenor.loadedMarkers.get(arLorbenor.loadedMarkers.indexOf(m));

                // Ripristina i valori e, se il target ha parametri, ne applica i valori
                if(getIntent().hasExtra(XorStringDecoder.replace("", 4))) {
                    currentMarker.restoreOriginalAndRandomValues();
                    if(currentMarker.getTarget().hasParameters(this))currentMarker.changeParametersValues(this);
                }
            }else{
                // If the requested marker is not loaded, the activity finishes at once and none of
                // the views below are wired.
                finish();
                return;
            }

            if(getIntent().hasExtra(XorStringDecoder.replace("", 4))){
                fromCampaign = getIntent().getBooleanExtra(XorCharDecoder.getChars(3, ""), false);
            }
        }else{
            // Outside campaign sessions this flag is always true, so getDisplayType reports the
            // same event types for both session kinds in this path.
            fromCampaign = true;
        }

        if(intent.hasExtra(XorCharDecoder.getChars(2, ""))){

            String language = getIntent().getStringExtra(XorCharDecoder.getChars(1, ""));
            // Locale.setDefault changes the default for the whole process, not only for this
            // screen.
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
        }

        startPaused = false;

        if(intent.hasExtra(XorCharDecoder.getChars(1, ""))){
            startPaused = getIntent().getBooleanExtra(XorCharDecoder.getChars(5, ""), false);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        skipVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first keeps the video from reaching its end, whose completion listener
                // would call showFinalState a second time.
                videoView.pause();
                showFinalState();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Playback is paused before sharing and flagged so onResume can restart it when
                // the share flow returns.
                if(videoView.videoView.isPlaying()){
                    videoView.pause();
                    playOnResume = true;
                }

                new BLKMarker(currentMarker).share(activityContext);

                // Without write permission the share flow leaves through a permission dialog; the
                // flag makes the next onResume skip the restart and clear the flag instead.
                if(!Utils.hasWriteStoragePermission(activityContext)){

                    waitingWritePermission = true;
                }
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN toggles the controls, once per gesture. Returning false leaves
                // the event to the video view's own handling.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if(controlsHidden)showControls();
                    else hideControls();
                }
                return false;
            }
        });

        titleView.setText("");

        if(currentMarker != null) {
            // Child 0 of the flipper holds the video and child 1 the image. Any target type other
            // than TEXTURE or VIDEO finishes the activity.
            switch (currentMarker.getTargetType()) {
                case TEXTURE:

                    // These sizes are overwritten by the bounds decode after the switch, which
                    // runs for both types.
                    videoWidth = (int)currentMarker.getWidth(this);
                    videoHeight = (int)currentMarker.getHeight(this);
                    viewFlipper.setDisplayedChild(1);
                    skipVideoButton.setVisibility(View.GONE);
                    shareButton.setVisibility(arLorbenor.isShareEnabled() && currentMarker.getTarget().isCondivisione() ? View.VISIBLE : View.GONE);
                    statisticsManager.startSession(sessionType, currentMarker, arLorbenor);

                    ArLorbenor.trackEvent(XorCharDecoder.getChars(1, ""), getDisplayType(false), currentMarker.getTarget().getN(), null, activityContext);

                    statisticsManager.startBitmapViewing();

                    break;
                case VIDEO:

                    // A video that already reached its end opens on the image, and its state is
                    // reset to READY so a later replay starts from the beginning.
                    if(currentMarker.getTarget().getState() == VideoPlayerHelper.MEDIA_STATE.REACHED_END){

                        ArLorbenor.trackEvent(XorCharDecoder.getChars(2, ""), getDisplayType(false), currentMarker.getTarget().getN(), null, activityContext);

                        currentMarker.getTarget().setState(VideoPlayerHelper.MEDIA_STATE.READY);
                        viewFlipper.setDisplayedChild(1);
                    }else{
                        viewFlipper.setDisplayedChild(0);
                        ArLorbenor.trackEvent(XorStringDecoder.replace("", 4), getDisplayType(true), currentMarker.getTarget().getN(), null, activityContext);
                    }

                    statisticsManager.startSession(sessionType, currentMarker, arLorbenor);
                    videoView.setVideoPath(currentMarker.getFullFileName(this, Finals.TargetFileType.VP));
                    videoView.setOnVideoPreparedListener(new SmartVideoView.OnPreparedListener() {
                        @Override
                        public void onVideoPrepared(MediaPlayer mediaPlayer) {
                            // Only missing sizes are filled in, so a size taken from the image
                            // decode takes priority over the video's own size.
                            if(videoWidth <= 0)videoWidth = videoView.getVideoWidth();
                            if(videoHeight <= 0)videoHeight = videoView.getVideoHeight();

                            // The seek listener is attached only while the video child is showing,
                            // so each finished seek brings the controls back through a post to the
                            // UI thread.
                            if(viewFlipper.getDisplayedChild() == 0){
                                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                                    @Override
                                    public void onSeekComplete(MediaPlayer mp) {
                                        videoView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showControls();
                                            }
                                        });
                                    }
                                });
                            }

                            // Campaign sessions always restart from 0, show the controller and
                            // hide it again after 3000 ms, without looking at any saved position.
                            if(sessionType == Finals.SessionType.CAMPAGNE_VISUALIZZATE){
                                videoView.seekTo(0);
                                if(!startPaused)videoView.start();

                                startPaused = false;
                                shareButton.setVisibility(View.GONE);
                                skipVideoButton.setVisibility(View.VISIBLE);
                                videoView.showController(0);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideControls();
                                    }
                                }, 3000);
                            }else{
                                // First prepare in other sessions: play on from the position
                                // stored on the shared instance, or, if the target has ended,
                                // reset it and show the image at position 0.
                                if(videoStartPending){
                                    videoStartPending = false;

                                    if(currentMarker.getTarget().getState() != VideoPlayerHelper.MEDIA_STATE.REACHED_END) {
                                        viewFlipper.setDisplayedChild(0);
                                        videoView.seekTo(arLorbenor.videoPosition);
                                        if(!startPaused)videoView.start();

                                        startPaused = false;
                                        skipVideoButton.setVisibility(View.VISIBLE);
                                        shareButton.setVisibility(View.GONE);
                                        videoView.showController(0);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideControls();
                                            }
                                        }, 3000);
                                    }else{
                                        currentMarker.getTarget().setState(VideoPlayerHelper.MEDIA_STATE.READY);
                                        videoView.seekTo(0);
                                        viewFlipper.setDisplayedChild(1);
                                    }
                                }

                                // After a pause the video is prepared again and seeks to the saved
                                // position. If the image was showing it flips back to the image;
                                // otherwise playback restarts with the controls shown for 3000 ms.
                                if(paused){
                                    paused = false;
                                    videoView.seekTo(resumePosition);
                                    if(showingBitmap){
                                        viewFlipper.setDisplayedChild(1);
                                        showingBitmap = false;
                                    }else {
                                        videoView.start();
                                        skipVideoButton.setVisibility(View.VISIBLE);
                                        shareButton.setVisibility(View.GONE);
                                        videoView.showController(0);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideControls();
                                            }
                                        }, 3000);
                                    }
                                }
                            }
                        }
                    });

                    // Playing to the end leads to the same image state as the skip button.
                    videoView.getVideoView().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            showFinalState();
                        }
                    });

                    break;
                default:
                    finish();
                    break;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; both
            // are -1 when the file cannot be decoded.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(currentMarker.getFullFileName(this, Finals.TargetFileType.TX), options);
            videoWidth = options.outWidth;
            videoHeight = options.outHeight;

            AsyncTask loadBackgroundBitmapTask = new AsyncTask() {
                @Override
                protected Bitmap doInBackground(Object[] params) {
                    return loadBackgroundBitmap((Void[])params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    setLoadedBitmap((Bitmap)result);
                }

                private void setLoadedBitmap(Bitmap result) {
                    photoView.setImageBitmap(result);
                }

                // Runs on a pool thread. It lays the full image over the background image when
                // both decode, uses the background alone if only it decodes, and uses the full
                // image alone when there is no background. If nothing decodes it makes a blank 800
                // by 600 bitmap, so the result is never null.
                private Bitmap loadBackgroundBitmap(Void[] params) {
                    backgroundBitmap = null;
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    Bitmap bg = BitmapFactory.decodeFile(currentMarker.getBackgroundFileName(activityContext, Finals.TargetFileType.TX), opt);

                    if(bg != null){
                        Bitmap fg = BitmapFactory.decodeFile(currentMarker.getFullFileName(activityContext, Finals.TargetFileType.TX), opt);
                        if(fg != null) backgroundBitmap = Marker.overlay(bg, fg);
                        else backgroundBitmap = bg;
                    }else{
                        bg = BitmapFactory.decodeFile(currentMarker.getFullFileName(activityContext, Finals.TargetFileType.TX), opt);
                        if(bg != null)backgroundBitmap = bg;
                        else backgroundBitmap = Bitmap.createBitmap(800,600, Bitmap.Config.ARGB_8888);
                    }

                    return backgroundBitmap;
                }
            };

            // The thread-pool executor lets this decode run alongside other AsyncTasks instead of
            // waiting behind them. Until it completes, backgroundBitmap is null, and runAction
            // passes that null on.
            loadBackgroundBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});

            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {

                private int imageViewWidth, imageViewHeight;

                // Converte il tocco sull'immagine in coordinate del target
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {

                    // x and y arrive as fractions from 0 to 1 of the displayed image. They are
                    // mapped to pixels centred on the image with y pointing up, e.g. an 800 by 600
                    // image tapped at (0.75, 0.25) gives x = 600 - 400 = 200 and y = -(150 - 300)
                    // = 150.
                    float viewWidth, viewHeight;
                    float tapX = x;
                    float tapY = y;

                    viewHeight = finalTextureLayout.getHeight();
                    viewWidth = finalTextureLayout.getWidth();
                    float viewRatio = viewHeight / viewWidth;

                    float videoRatio = videoHeight / (float)videoWidth;

                    // A lower height/width ratio than the layout means the image fills the
                    // layout's width, so y maps straight onto the image height and x is scaled
                    // from the fitted width over the PhotoView width.
                    if(videoRatio < viewRatio){
                        imageViewWidth = finalTextureLayout.getWidth();
                        imageViewHeight = (int)(imageViewWidth * videoRatio);

                        y = (int)((tapY * videoHeight) - (videoHeight/2)) * -1;
                        x = (int)((videoWidth * (imageViewWidth * tapX)) / photoView.getWidth()) - videoWidth/2;
                    }else{
                        // Otherwise the image fills the layout's height, so x maps straight onto
                        // the image width and y is scaled from the fitted height over the
                        // PhotoView height, then flipped.
                        imageViewHeight = finalTextureLayout.getHeight();
                        imageViewWidth = (int)(imageViewHeight / videoRatio);

                        x = (int)((tapX * videoWidth) - (videoWidth/2));
                        y = (int)((videoHeight * (imageViewHeight * tapY)) / photoView.getHeight()) - videoHeight / 2;
                        y = (y * -1);
                    }

                    // The action is stored before it runs, so a permission callback can replay
                    // this tap's action after the grant. It may be null when the tap hits no area.
                    Marker.TargetBean.ActBean action = currentMarker.getActionSelected((int)x, (int)y);
                    pendingAction = action;
                    runAction(action);
                }
            });

            // Share visibility is set after either branch; it repeats the TEXTURE check and also
            // applies to VIDEO targets.
            shareButton.setVisibility(!arLorbenor.isShareEnabled() || !currentMarker.getTarget().isCondivisione() ? View.GONE : View.VISIBLE);
        }else{
            // With no current marker nothing is wired; the back path still closes the session
            // opened by nothing and clears the shared flag.
            onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each new gesture anywhere on screen sends a local broadcast before normal dispatch. The
        // event is never consumed here, so the views still receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Intent intent = new Intent(XorStringDecoder.replace("", 5));
            intent.putExtra(XorStringDecoder.replace("", 6), XorCharDecoder.getChars(2, ""));
            intent.putExtra(XorCharDecoder.getChars(3, ""), XorCharDecoder.getChars(4, ""));
            LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The tracking event is sent only for a non-null action; the call to performAction happens
     * either way and receives the current backgroundBitmap.
     */
    private final void runAction(Marker.TargetBean.ActBean action){

        if(action != null) {
            ArLorbenor.trackEvent(XorCharDecoder.getChars(1, ""), ArLorbenor.EventType.action_performed, currentMarker.getTarget().getN(), action.getAid(), activityContext);
        }

        Marker.performAction(activityContext, action, currentMarker, new Marker.OnActionPerformed() {
            @Override
            public void onVideoReplay() {

                viewFlipper.setDisplayedChild(0);
                videoView.start();
                skipVideoButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.GONE);
            }

            @Override
            public void onBitmapChange(Bitmap bitmap) {
                photoView.setImageBitmap(bitmap);
            }

            @Override
            public void onNeedCallPhonePermission() {
                // Runtime permission requests exist only from API 23. Below that nothing is
                // requested and the action is not re-run from here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activityContext.requestPermissions(new String[]{XorStringDecoder.replace("", 5)},
                            30042);
                }
            }

            @Override
            public void onNeedWriteStoragePermission() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activityContext.requestPermissions(new String[]{XorStringDecoder.replace("", 1)},
                            30041);
                }
            }
        }, backgroundBitmap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 30042 and 30041 match the two requests in runAction and replay pendingAction on a
        // grant; 30040 shares the marker again. A denial or an empty result does nothing.
        switch (requestCode) {
            case 30042:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    runAction(pendingAction);
                } else {

                    return;
                }
                break;
            case 30041:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    runAction(pendingAction);
                } else {

                    return;
                }
                break;
            case 30040:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new BLKMarker(currentMarker).share(activityContext);
                } else {

                    return;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The session is stopped with the current epoch before the activity closes. onCreate also
        // reaches this path when there is no marker.
        statisticsManager.stopSession(LorbenorUtils.getEpoch());
        arLorbenor.takeWithMeActive = false;
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        statisticsManager.pauseSession();

        paused = true;

        // The position is saved only while the video child is shown, so resumePosition keeps its
        // last value while the image is on screen.
        if(viewFlipper.getDisplayedChild() == 0){
            resumePosition = videoView.getVideoView().getCurrentPosition();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        statisticsManager.resumeSession();

        // An action still open in the statistics, for example one that left the app, is closed
        // when the screen comes back.
        if(statisticsManager.hasAction())
            statisticsManager.stopAction(LorbenorUtils.getEpoch());

        // The video surface is hidden while the image is shown, and shown again otherwise.
        if(viewFlipper.getDisplayedChild() == 1){
            videoView.getVideoView().setVisibility(View.GONE);
        }else{
            videoView.getVideoView().setVisibility(View.VISIBLE);
        }

        // Playback restarts only after a share that paused it and did not go through the
        // permission dialog. The permission flag is cleared either way, so only one resume is
        // skipped.
        if(!waitingWritePermission && playOnResume){

            if(!startPaused)videoView.start();
            startPaused = false;
            playOnResume = false;
        }

        waitingWritePermission = false;

        // Cancella l'eventuale immagine di condivisione
        LorbenorUtils.deleteShareImage();
    }

    @Override
    public void onStop() {
        // Clears the running flag on the shared instance whenever this screen stops, even when it
        // will resume later.
        arLorbenor.running = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removing the listener keeps the shared instance from calling onBackPressed on a
        // destroyed activity; the pending hide timer is cancelled for the same reason.
        arLorbenor.setTWMListener(null);
        if(hideTimer != null)hideTimer.cancel();
        super.onDestroy();
    }

    /**
     * This may run on the Timer's thread, so the flag is set at once and the view changes go to
     * the UI thread. Only the video child hides the bars and goes fullscreen.
     */
    private final void hideControls(){

        controlsHidden = true;

        if(hideTimer != null){
            hideTimer.cancel();
            hideTimer = null;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(viewFlipper.getDisplayedChild() == 0){

                    statusBar.setVisibility(View.GONE);
                    toolbar.setVisibility(View.GONE);

                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    // Hiding the controller is posted after the layout change, and any exception
                    // from it is ignored.
                    toolbar.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                videoView.hideController();
                            }catch(Exception e){

                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Must run on the UI thread, since it changes views directly. The hide timer is started only
     * on the video child, so on the image the bars stay visible.
     */
    private final void showControls(){

        controlsHidden = false;
        statusBar.setVisibility(View.VISIBLE);

        toolbar.setVisibility(View.VISIBLE);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if(viewFlipper.getDisplayedChild() == 0){
            videoView.showController(0);
            if(hideTimer != null)hideTimer.cancel();
            hideTimer = new Timer();
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    hideControls();
                }
            }, 3000);
        }
    }

    /**
     * Shared end state for skip and completion: shows the image, moves statistics from video to
     * image viewing, tracks a display event and notifies the AR listener with the marker.
     */
    private void showFinalState() {
        showingBitmap = true;
        viewFlipper.setDisplayedChild(1);

        statisticsManager.stopVideoViewing();
        statisticsManager.startBitmapViewing();

        skipVideoButton.setVisibility(View.GONE);
        ArLorbenor.trackEvent(XorCharDecoder.getChars(1, ""), getDisplayType(false), currentMarker.getTarget().getN(), null, activityContext);

        shareButton.setVisibility(arLorbenor.isShareEnabled() && currentMarker.getTarget().isCondivisione() ? View.VISIBLE : View.GONE);

        if(arLorbenor.getArListener() != null) arLorbenor.getArListener().onVideoEnded(new BLKMarker(currentMarker));

        statusBar.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The controller is hidden once after layout and again 2000 ms later; exceptions from
        // either call are ignored.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                try{
                    videoView.hideController();

                    videoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                videoView.hideController();
                            }catch(Exception e){

                            }
                        }
                    }, 2000);
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * TAKE_WITH_ME sessions and campaign sessions with fromCampaign true give the twm event types;
     * only campaign sessions with fromCampaign false give the vc types.
     */
    private final ArLorbenor.EventType getDisplayType(boolean isVideo) {
        if(sessionType == Finals.SessionType.TAKE_WITH_ME){
            return isVideo ? ArLorbenor.EventType.twm_display_video : ArLorbenor.EventType.twm_display_texture;
        }else{
            if(fromCampaign){
                return isVideo ? ArLorbenor.EventType.twm_display_video : ArLorbenor.EventType.twm_display_texture;
            }else{
                return isVideo ? ArLorbenor.EventType.vc_display_video : ArLorbenor.EventType.vc_display_texture;
            }
        }
    }
}
