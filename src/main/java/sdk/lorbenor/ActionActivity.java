/*
 * Runs one content action, opened from a recognised marker or from a link. onCreate reads the
 * action, the marker, a file path, a url and some flags from the launching Intent, then
 * performAction shows one of these: a web browser, a PDF viewer, a fullscreen video, an image
 * gallery, a VR panorama, a selfie camera, or an AR selfie request sent out as a local broadcast.
 * The ArLorbenor and StatisticsManager singletons carry AR state, one-shot permission listeners
 * and session timing across these steps and across the lifecycle callbacks. The selfie camera runs
 * through openCamera, then startCameraPreview, then releaseCamera, and onStop and onStart pause
 * and reopen it. Back navigation first walks the WebView history; when there is none it tears the
 * screen down and marks the action closed after a delay.
 */
package sdk.lorbenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.Gson;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import sdk.lorbenor.ar.VideoPlayback.R;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.ar.VideoPlayback.PlaybackDepthException;
import sdk.lorbenor.ar.VideoPlayback.PlaybackTimestampException;
import sdk.lorbenor.ar.VideoPlayback.PlaybackTriggerException;
import sdk.lorbenor.ar.VideoPlayback.PlaybackLeaseException;
import sdk.lorbenor.ar.VideoPlayback.PlaybackGlyphException;
import sdk.lorbenor.ar.VideoPlayback.PlaybackReflectionException;
import sdk.lorbenor.ar.VideoPlayback.ArModelException;
import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.lib.CameraPreview;
import sdk.lorbenor.lib.ImageLoaderTask;
import sdk.lorbenor.lib.ResultInterface;
import sdk.lorbenor.lib.SmartVideoView;
import sdk.lorbenor.lib.Utils;
import sdk.lorbenor.lib.ViewPagerFixed;
import sdk.lorbenor.models.Marker;

public class ActionActivity extends AppCompatActivity {

    /**
     * Shared AR controller singleton; this screen sets its actionOpened, actionClosed and arActive
     * flags and installs permission and finish listeners on it.
     */
    private ArLorbenor arLorbenor;

    /**
     * Parsed from Intent JSON when present, otherwise null; the gallery then falls back to the
     * controller's current marker, and the AR selfie branch does nothing.
     */
    public Marker marker;
    /**
     * Decides which branch performAction takes and whether onStart, onStop and showControls do
     * camera or video work; set once in onCreate.
     */
    public Marker.TargetBean.ActBean action;

    public StatisticsManager statisticsManager;

    /**
     * Compass heading in degrees, recomputed on each paired sensor reading; it stays 0 until the
     * first reading, and an azimuth of exactly zero is stored as 360.
     */
    private double compassHeading;

    /**
     * Latest raw accelerometer and magnetometer arrays; a heading is computed only once both are
     * non-null.
     */
    private float[] accelerometerValues;
    private float[] magnetValues;

    private SensorManager sensorManager;
    private SensorEventListener sensorListener;

    public SmartVideoView videoView;

    public WebView webView;
    public PDFView pdfView;

    private RelativeLayout contentLayout;
    public ProgressBar progressBar;
    private ImageView shareButton;

    private View statusBarView;
    private LinearLayout menuLayout;
    private RelativeLayout selfieLayout;
    private RelativeLayout overlayLayout;

    private RelativeLayout cameraPreviewLayout;

    private ImageView overlayImage;
    private ImageView cameraButton;
    private ImageView switchCameraButton;

    /**
     * Intent-level share switch; updateControls combines it with the controller's own share
     * setting and the gallery action type.
     */
    private boolean shareEnabled;

    /**
     * Self-reference so anonymous listeners can pass the activity where this would mean the
     * listener object.
     */
    private ActionActivity activity;
    private VrPanoramaView panoramaView;

    /**
     * Kept so a panorama load still running can be cancelled before a new one is started.
     */
    private ImageLoaderTask panoramaTask;

    public ViewPagerFixed pager;
    public boolean forceShowBars;
    private ImageAdapter imageAdapter;

    private ImageView browserBackButton;
    private ImageView browserForwardButton;
    private ImageView refreshButton;

    /**
     * Written and read only through the static setCacheFile and getCacheFile accessors.
     */
    private File cacheFile;

    /**
     * Open camera handle, or null when none is held; releaseCamera always resets it to null, and
     * switchCamera and startCameraPreview test it before use.
     */
    private Camera camera;
    /**
     * Facing chosen by openCamera from cameraSwitched; isFrontFacing compares against it.
     */
    private int cameraFacing;
    /**
     * Index of the opened camera, passed to setCameraDisplayOrientation to look up its sensor
     * orientation.
     */
    private int cameraId;
    private SurfaceHolder previewHolder;
    /**
     * True once startPreview has run; switchCamera clears it after releasing so the next open
     * starts fresh.
     */
    private boolean previewing;
    /**
     * False selects the front camera and true the back one; each switchCamera call flips it.
     */
    private boolean cameraSwitched = false;
    private Bitmap overlayBitmap;
    private TextView titleView;
    private ImageView navigationBackButton;
    /**
     * Tracks whether the status bar and menu are hidden, so a tap on the video toggles between
     * showing and hiding them.
     */
    private boolean controlsHidden;
    /**
     * At most one pending auto-hide; showControls cancels and replaces it, and hideControls
     * cancels and clears it.
     */
    private Timer hideTimer = null;
    private String url;
    private String filePath;
    /**
     * True while no page is loading; it starts true so the refresh icon shows before the first
     * load, and the WebViewClient callbacks flip it.
     */
    private boolean pageFinished = true;
    /**
     * Set when the transparent overlay view is touched and never reset in this class.
     */
    public boolean viewTouched = false;

    /**
     * The four touch events below are stored and read only through the static accessors near the
     * end of the class.
     */
    private MotionEvent reverseMoveEvent;
    private MotionEvent touchStartEvent;
    private MotionEvent touchEndEvent;
    private MotionEvent touchMoveEvent;
    /**
     * Set by a permission listener when a grant arrives; together with the controller's arActive
     * flag it decides hasCameraAccess.
     */
    private boolean permissionGranted;
    /**
     * Set by onStop only for selfie actions, so onStart reopens the camera only if onStop released
     * it.
     */
    private boolean resumeCameraPending = false;

    /**
     * Read from the Intent; when true, leaving the screen also turns off the controller's arActive
     * flag.
     */
    private boolean closeArOnBack = false;

    /**
     * Reads the action and its parameters from the Intent, wires the toolbar buttons, and starts
     * the action either at once or after its url has been resolved.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);

        arLorbenor = ArLorbenor.getInstance();
        statisticsManager = StatisticsManager.getInstance();
        // Flags the shared controller that an action screen is in front; onBackPressed later sets
        // actionClosed to mark the end.
        arLorbenor.actionOpened = true;
        activity = this;

        panoramaView = findViewById(R.id.vrPanoramaView);
        webView = findViewById(R.id.webView);
        videoView = findViewById(R.id.smartVideoView);
        pdfView = findViewById(R.id.pdfView);
        progressBar = findViewById(R.id.progressBar);
        pager = findViewById(R.id.view_pager);
        navigationBackButton = findViewById(R.id.imageViewNavigationBack);
        shareButton = findViewById(R.id.imageViewShare);
        titleView = findViewById(R.id.textViewTitle);
        contentLayout = findViewById(R.id.layout);
        statusBarView = findViewById(R.id.statusBar);
        menuLayout = findViewById(R.id.toolbar);

        selfieLayout = findViewById(R.id.laySelfie);
        cameraPreviewLayout = findViewById(R.id.layoutCameraPreview);
        overlayLayout = findViewById(R.id.layOverlay);
        overlayImage = findViewById(R.id.imageViewOverlay);
        cameraButton = findViewById(R.id.buttonCamera);
        switchCameraButton = findViewById(R.id.buttonSwitchCamera);

        browserBackButton = findViewById(R.id.imageViewBrowserBack);
        browserForwardButton = findViewById(R.id.imageViewBrowserForward);
        refreshButton = findViewById(R.id.imageViewRefresh);

        // Lets the AR controller close this screen by routing through onBackPressed, so the camera
        // release, WebView teardown and flag updates run as they would for a user back press.
        arLorbenor.setActionListener(new ArLorbenorActionInterface() {
            @Override
            public void onFinishRequested() {
                try {
                    ActionActivity.this.onBackPressed();
                } catch (PlaybackLeaseException e) {
                }
            }
        });

        // Without this extra there is nothing to show; returning right after finish keeps the rest
        // of setup from reading absent extras.
        if (!this.getIntent().hasExtra(XorCharDecoder.getChars(2, ""))) {
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        // A link-type request builds a bare action that carries only its type attribute; any other
        // request carries the whole action as JSON, parsed with Gson.
        if (extras.get(XorStringDecoder.replace("", 5)).equals(Finals.ActionType.OPENLINK.name())) {
            action = new Marker.TargetBean.ActBean();
            action.setAtt(Finals.ActionType.OPENLINK.getValue());
        } else {
            action = new Gson().fromJson(getIntent().getStringExtra(XorCharDecoder.getChars(4, "")), Marker.TargetBean.ActBean.class);
        }


        // For non-selfie actions, a one-shot permission listener records a grant in both the
        // controller and this activity and then unregisters itself whatever the result; selfie
        // types install their own listeners in performAction.
        if ((action.getActionType() != Finals.ActionType.SELFIE && action.getActionType() != Finals.ActionType.ARSELFIE)) {
            arLorbenor.setPermissionListener(new ResultInterface() {
                @Override
                public void onResult(boolean result, Object object) {
                    if (result) {
                        arLorbenor.permissionGranted = true;
                        permissionGranted = true;
                    }
                    arLorbenor.setPermissionListener(null);
                }
            });
        }

        if (getIntent().getStringExtra(XorCharDecoder.getChars(4, "")) != null) {
            marker = new Gson().fromJson(getIntent().getStringExtra(XorStringDecoder.replace("", 1)), Marker.class);
        }

        // Falls back to an empty path so the later File and bitmap loads always receive a non-null
        // string.
        if (getIntent().hasExtra(XorCharDecoder.getChars(4, ""))) {
            filePath = getIntent().getStringExtra(XorStringDecoder.replace("", 3));
        } else {
            filePath = "";
        }

        if (getIntent().hasExtra(XorCharDecoder.getChars(3, ""))) {
            String lang = getIntent().getStringExtra(XorCharDecoder.getChars(3, ""));
            // Changes the process-wide default locale; every later Utils.getStringByLocal call
            // reads its language from Locale.getDefault().
            Locale.setDefault(new Locale(lang));
        }

        titleView.setText("");
        // Sharing defaults to on, and an Intent extra can turn it off.
        shareEnabled = true;

        if (getIntent().hasExtra(XorStringDecoder.replace("", 1))) {
            shareEnabled = getIntent().getBooleanExtra(XorCharDecoder.getChars(1, ""), true);
        }

        if (getIntent().hasExtra(XorStringDecoder.replace("", 4))) {
            closeArOnBack = getIntent().getBooleanExtra(XorCharDecoder.getChars(5, ""), false);
        }

        navigationBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onBackPressed();
                } catch (PlaybackLeaseException e) {
                }
            }
        });

        shareButton.setOnClickListener(new ShareClickListener(activity));

        // Back and forward act only when the WebView history allows it; updateControls then
        // re-tints both arrows to match the new history.
        browserBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    updateControls();
                }
            }
        });

        browserForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                    updateControls();
                }
            }
        });

        // The refresh button doubles as a stop button: a finished page is reloaded, and a page
        // still loading is stopped; the page callbacks then flip pageFinished and redraw the icon.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (pageFinished) {
                        webView.reload();
                    } else {
                        webView.stopLoading();
                    }
                    ActionActivity.this.updateControls();
                } catch (PlaybackLeaseException e) {
                }
            }
        });

        View view = findViewById(R.id.viewTransparent);
        // Returning false leaves the touch unconsumed, so views beneath the transparent overlay
        // still receive it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    viewTouched = true;
                } catch (PlaybackLeaseException e) {
                }
                return false;
            }
        });

        // Falls back to an empty url, which makes the link and video branch below skip
        // performAction.
        if (getIntent().hasExtra(XorCharDecoder.getChars(4, ""))) {
            url = getIntent().getStringExtra(XorStringDecoder.replace("", 2));
        } else {
            url = "";
        }

        // Link and fullscreen video actions first pass the url through applyWebViewParameters,
        // which returns the final url through its callback, and performAction runs only when that
        // succeeds. An empty url starts nothing, and every other action type starts at once.
        if (action != null) {
            if (action.getActionType() != Finals.ActionType.OPENLINK && action.getActionType() != Finals.ActionType.FULLSCREENSTREAMVIDEO && action.getActionType() != Finals.ActionType.FULLSCREENVIDEO) {
                performAction();
            } else if (!Utils.isNullOrWhiteSpaces(url)) {
                LorbenorUtils.applyWebViewParameters(url, arLorbenor, activity, new ResultInterface() {
                    @Override
                    public void onResult(boolean result, Object object) {
                        if (result) {
                            url = (String) object;
                            performAction();
                        }
                    }
                });
            }
        }

        // The WebView is always inflated from the layout, so this first call can query its history
        // even for actions that never show the browser.
        updateControls();
    }

    /**
     * Releases the camera when it may be held, then either steps the WebView back one page or
     * leaves the screen. Leaving destroys the WebView 500 ms later and sets the controller's
     * actionClosed flag 2500 ms after that, about 3 s in all. It also unregisters the compass
     * listener, optionally turns AR off, and lets super finish the activity; the delayed runnables
     * run after that finish has been requested.
     */
    @Override
    public void onBackPressed() {
        if (hasCameraAccess()) {
            releaseCamera();
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.destroy();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                arLorbenor.actionClosed = true;
                            } catch (PlaybackTriggerException e) {
                            }
                        }
                    }, 2500);
                }
            }, 500);

            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }

            if (closeArOnBack) {
                arLorbenor.arActive = false;
            }
            super.onBackPressed();
        }
    }

    /**
     * Reopens the selfie camera only when onStop released it, so the first start does not open a
     * second camera alongside setupSelfieOverlay.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (action != null && action.getActionType() == Finals.ActionType.SELFIE) {
            if (resumeCameraPending) {
                resumeCameraPending = false;
                openCamera();
            }
        }
    }

    /**
     * Sets the pending flag before releasing the camera, so onStart can reopen it when the
     * activity returns.
     */
    @Override
    public void onStop() {
        if (action != null && action.getActionType() == Finals.ActionType.SELFIE) {
            resumeCameraPending = true;
            releaseCamera();
        }
        super.onStop();
    }

    /**
     * Ends the action's statistics session and stops the sensor callbacks before the activity is
     * torn down.
     */
    @Override
    public void onDestroy() {
        try {
            statisticsManager.endAction();
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
            super.onDestroy();
        } catch (PlaybackLeaseException e) {
        }
    }

    /**
     * Pauses the statistics session and the WebView's timers and page activity while the screen is
     * hidden.
     */
    @Override
    public void onPause() {
        statisticsManager.pauseSession();
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    /**
     * Restarts action statistics only for actions with a non-zero id, and removes any leftover
     * share image. The WebView is resumed only when it is visible, so a hidden WebView stays
     * paused during non-browser actions.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (action != null && action.getAid() != 0) {
            statisticsManager.startAction(action);
        }

        LorbenorUtils.deleteShareImage();

        if (webView != null) {
            if (webView.getVisibility() == View.VISIBLE) {
                webView.onResume();
            } else {
                webView.onPause();
            }
        }
    }

    /**
     * Each ACTION_DOWN anywhere in the activity sends a local broadcast before normal dispatch;
     * calling super afterwards keeps every child view's own touch handling intact.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Intent intent = new Intent(XorCharDecoder.getChars(5, ""));
            intent.putExtra(XorCharDecoder.getChars(1, ""), XorCharDecoder.getChars(2, ""));
            intent.putExtra(XorStringDecoder.replace("", 2), XorStringDecoder.replace("", 6));
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * True when AR is running or a permission grant has been recorded here; onBackPressed uses it
     * before releasing the camera.
     */
    private boolean hasCameraAccess() {
        return (arLorbenor.arActive || permissionGranted);
    }

    /**
     * Loads the overlay bitmap from filePath rather than from the action argument, shows it, opens
     * the camera, and then reveals the shutter and switch buttons. It needs at least one action
     * argument, from which it derives folderName for the shutter listener.
     */
    private void setupSelfieOverlay() {
        String overlayImageString = action.getArg().get(0);
        String folderName = null;
        if (overlayImageString.contains("")) {
            folderName = overlayImageString.substring(overlayImageString.indexOf("") + 1, overlayImageString.length());
        }
        overlayBitmap = LorbenorUtils.loadBitmap(filePath);
        overlayImage.setImageBitmap(overlayBitmap);
        overlayImage.setDrawingCacheEnabled(true);
        openCamera();
        progressBar.setVisibility(View.GONE);
        cameraButton.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        cameraButton.setOnClickListener(new ShutterClickListener(activity, folderName));
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switchCamera();
                } catch (PlaybackLeaseException e) {
                }
            }
        });
    }

    /**
     * Picks a camera of the wanted facing, opens it, and adds a preview surface for it. The loop
     * keeps the last index whose facing matches and falls back to index 0 when none matches; for
     * example, with camera 0 facing back and camera 1 facing front, an unswitched request gets 1.
     * No cameras or a failed open shows a toast and finishes the activity.
     */
    private void openCamera() {
        if (cameraSwitched) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cam = 0;
        if (Camera.getNumberOfCameras() <= 0) {
            Toast.makeText(activity, XorStringDecoder.replace("", 3), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == cameraFacing) {
                cam = i;
            }
        }
        cameraId = cam;
        startCameraPreview();

        try {
            camera = Camera.open(cam);
        } catch (RuntimeException e) {
            Toast.makeText(activity, XorStringDecoder.replace("", 4) + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        CameraPreview preview = new CameraPreview(this, camera);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Inserted at child index 0, so the preview is drawn beneath any other children of this
        // layout.
        cameraPreviewLayout.addView(preview, 0, params);

        previewHolder = preview.getHolder();
        SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (!previewing) {
                    startCameraPreview();
                } else {
                    camera.stopPreview();
                    startCameraPreview();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        };
        // The surface lifecycle is handled by PreviewSurfaceCallback, which receives this activity
        // as its owner.
        previewHolder.addCallback(new PreviewSurfaceCallback(activity));
    }

    /**
     * Configures and starts the preview on the open camera and does nothing while camera is null.
     * The preview size starts at the first supported size and moves to a later one only when that
     * size is both closer to the overlay's aspect ratio and wider. For example, with an overlay
     * ratio of 0.5625 and 640x480 listed first (off by 0.77), 1920x1080 (off by 1.22) is rejected.
     * An overlay not yet laid out yields a NaN or infinite ratio, so the first size is kept.
     */
    private void startCameraPreview() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            android.hardware.Camera.Size selected = null;
            for (android.hardware.Camera.Size size : parameters.getSupportedPreviewSizes()) {
                if (selected != null) {
                    double currentRatio = size.width / (double) (size.height);
                    double selectedRatio = selected.width / (double) (selected.height);
                    double overlayRatio = overlayImage.getWidth() / (double) (overlayImage.getHeight());

                    if (Math.abs(overlayRatio - currentRatio) < Math.abs(overlayRatio - selectedRatio) && selected.width < size.width) {
                        selected = size;
                    }
                } else {
                    selected = size;
                }
            }

            if (selected != null) {
                parameters.setPreviewSize(selected.width, selected.height);
            }
            setCameraDisplayOrientation(activity, cameraId, camera);
            // Takes the first supported picture size at least 1280 wide, so the result depends on
            // the driver's list order; when no size qualifies, the camera's default stays.
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                if (size.width >= 1280) {
                    parameters.setPictureSize(size.width, size.height);
                    break;
                }
            }
            // Commits the sizes before trying a focus mode, so a device that rejects the focus
            // mode in setParameters still keeps the chosen preview and picture sizes.
            camera.setParameters(parameters);
            try {
                parameters.setFocusMode(XorCharDecoder.getChars(5, ""));
                camera.setParameters(parameters);
            } catch (Exception ex) {
                try {
                    parameters.setFocusMode(XorCharDecoder.getChars(5, ""));
                    camera.setParameters(parameters);
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                ex.printStackTrace();
            }
            // A failed surface attach is only logged and the preview is still started, so the
            // preview may stay blank without any error shown.
            try {
                camera.setPreviewDisplay(previewHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
            previewing = true;
        }
    }

    /**
     * Flips the facing flag; only when a camera is open does it release it, drop the old preview
     * surface and post openCamera, so the reopen runs after the view removal has been processed.
     * With no camera open, the flip takes effect on the next openCamera.
     */
    private void switchCamera() {
        cameraSwitched = !cameraSwitched;
        if (camera != null) {
            releaseCamera();
            previewing = false;
            cameraPreviewLayout.removeAllViews();
            cameraPreviewLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        openCamera();
                    } catch (PlaybackLeaseException e) {
                    }
                }
            });
        }
    }

    /**
     * Computes the display rotation that makes the camera preview upright for the current screen
     * rotation. Front camera with sensor 270 at rotation 0: (270+0)%360 is 270, and mirrored that
     * gives 90. Back camera with sensor 90 at rotation 90: (90-90+360)%360 is 0.
     */
    private static void setCameraDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break; //Natural orientation
            case Surface.ROTATION_90:
                degrees = 90;
                break; //Landscape left
            case Surface.ROTATION_180:
                degrees = 180;
                break;//Upside down
            case Surface.ROTATION_270:
                degrees = 270;
                break;//Landscape right
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * Safe to call repeatedly, because it acts only on a non-null camera and then clears the
     * field.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Shows the content for the action type; it is called from onCreate, either directly or after
     * url resolution, and does nothing without an action. Types not listed in the switch show
     * nothing.
     */
    private void performAction() {
        if (action == null) {
            return;
        }
        switch (action.getActionType()) {
            case OPENLINK:
                boolean isPDFUrl = false;
                // A url whose lowercased suffix matches is downloaded into the cache directory and
                // rendered by the PDF view; any other url opens in the WebView browser.
                if (url.toLowerCase().endsWith(XorCharDecoder.getChars(1, ""))) {
                    isPDFUrl = true;
                }

                if (isPDFUrl) {
                    File pdfFile = new File(getCacheDir(), XorStringDecoder.replace("", 3));
                    progressBar.setVisibility(View.VISIBLE);
                    pdfView.setVisibility(View.VISIBLE);
                    new PdfDownloadTask(activity, activity, url, pdfFile, pdfFile).execute();

                } else {
                    findViewById(R.id.layoutBrowser).setVisibility(View.VISIBLE);

                    // Pinch zoom without on-screen zoom buttons, plus a wide viewport with
                    // overview mode so pages first fit the screen width; JavaScript and DOM
                    // storage are enabled for page scripts.
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setSupportZoom(true);
                    webView.getSettings().setDisplayZoomControls(false);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setJavaScriptEnabled(true);

                    WebViewClient webViewClient = new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            boolean urlHandled = false;
                            if (url.startsWith(XorStringDecoder.replace("", 6)) && !url.contains(XorStringDecoder.replace("", 6))) {
                                if (!url.startsWith(XorStringDecoder.replace("", 3))) {
                                    if (url.toLowerCase().endsWith(XorStringDecoder.replace("", 3))) {
                                        webView.loadUrl(XorCharDecoder.getChars(5, "") + url);
                                        return urlHandled;
                                    }
                                }
                                urlHandled = super.shouldOverrideUrlLoading(view, url);
                            } else {
                                if (url.startsWith(XorCharDecoder.getChars(2, ""))) {
                                    // Urls with this prefix have their first three characters
                                    // replaced before being turned into the Intent's data Uri.
                                    url = XorCharDecoder.getChars(1, "") + url.substring(3);
                                }
                                Intent intentPartner = new Intent(XorCharDecoder.getChars(4, ""), Uri.parse(url));
                                try {
                                    startActivity(intentPartner);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(activity, Utils.getStringByLocal(activity, R.string.app_not_found, Locale.getDefault().getLanguage()), Toast.LENGTH_SHORT).show();
                                }
                                urlHandled = true;
                            }
                            return urlHandled;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            try {
                                pageFinished = false;
                                updateControls();
                            } catch (PlaybackLeaseException e) {
                            }
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Titles starting with the given prefix are blanked; any other title
                            // is shown and, when the activity's url matches a stored barcode under
                            // BLKBarcode equality, saved as that barcode's title.
                            if (view.getTitle().startsWith(XorCharDecoder.getChars(5, ""))) {
                                titleView.setText("");
                            } else {
                                titleView.setText(view.getTitle());

                                if (arLorbenor.barcodes.contains(new BLKBarcode(activity.url))) {
                                    BLKBarcode blkBarcode = arLorbenor.barcodes.get(arLorbenor.barcodes.indexOf(new BLKBarcode(activity.url)));
                                    arLorbenor.setBarcodeTitle(blkBarcode, view.getTitle());
                                }
                            }
                            pageFinished = true;
                            updateControls();
                        }

                        @Override
                        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(Utils.getStringByLocal(activity, R.string.notification_error_ssl_cert_invalid_title, Locale.getDefault().getLanguage()))
                                    .setMessage(Utils.getStringByLocal(activity, R.string.notification_error_ssl_cert_invalid_message, Locale.getDefault().getLanguage()))
                                    .setPositiveButton(Utils.getStringByLocal(activity, R.string.next, Locale.getDefault().getLanguage()), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                handler.proceed();
                                            } catch (PlaybackReflectionException e) {
                                            }
                                        }
                                    })
                                    .setNegativeButton(Utils.getStringByLocal(activity, android.R.string.cancel, Locale.getDefault().getLanguage()), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try {
                                                handler.cancel();
                                                onBackPressed();
                                            } catch (PlaybackReflectionException e) {
                                            }
                                        }
                                    }).show();
                        }
                    };

                    webView.setWebViewClient(webViewClient);
                    webView.setNetworkAvailable(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.loadUrl(url);
                }

                break;
            case FULLSCREENVIDEO:
            case FULLSCREENSTREAMVIDEO:
                // Plays the url fullscreen on a black background. Once prepared, it rewinds to 0,
                // starts playing and shows the controls with their auto-hide timer; each later tap
                // toggles the controls.
                contentLayout.setBackgroundColor(getResources().getColor(R.color.black));
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoPath(url);

                videoView.setOnVideoPreparedListener(new SmartVideoView.OnPreparedListener() {
                    @Override
                    public void onVideoPrepared(MediaPlayer mp) {
                        videoView.seekTo(0);
                        videoView.start();
                        showControls();
                        updateControls();
                        videoView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                try {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        if (controlsHidden) {
                                            showControls();
                                        } else {
                                            hideControls();
                                        }
                                    }
                                } catch (ArModelException e) {
                                }
                                // Returning false leaves the touch to the video view's own
                                // handling after the controls are toggled.
                                return false;
                            }
                        });

                        // Seeking brings the controls back and restarts the hide timer; the call
                        // is posted through the video view so the view changes run on its thread.
                        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mediaPlayer) {
                                try {
                                    videoView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                showControls();
                                            } catch (PlaybackDepthException e) {
                                            }
                                        }
                                    });
                                } catch (ArModelException e) {
                                }
                            }
                        });
                    }
                });

                break;
            case OPENGALLERY:
                // The gallery pages through the action arguments, using the Intent marker when
                // present and otherwise the controller's marker, and the title shows the current
                // page position.
                contentLayout.setBackgroundColor(getResources().getColor(R.color.black));
                pager.setVisibility(View.VISIBLE);
                imageAdapter = marker == null ? new ImageAdapter(activity, action.getArg(), arLorbenor.getMarker()) : new ImageAdapter(activity, action.getArg(), marker);

                pager.setAdapter(imageAdapter);
                showPageIndex(0);

                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(final int position, float positionOffset, final int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        try {
                            showPageIndex(position);
                        } catch (PlaybackLeaseException e) {
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                break;
            case OPENPANORAMA:
                // Panoramas need KITKAT or newer; older devices get a toast and leave at once
                // through onBackPressed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    // Locks portrait and starts the compass sensors before loading, so a heading
                    // is available once the image is shown.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    initSensors();
                    panoramaView.setVisibility(View.VISIBLE);

                    if (panoramaTask != null && !panoramaTask.isCancelled()) {
                        panoramaTask.cancel(true);
                    }

                    VrPanoramaView.Options options = new VrPanoramaView.Options();
                    options.inputType = VrPanoramaView.Options.TYPE_MONO;
                    panoramaView.setFullscreenButtonEnabled(false);

                    // Loads the image at filePath with mono input; SimulatedTouchResult gets
                    // success equal to whether a bitmap came back, together with the bitmap
                    // itself.
                    panoramaTask = new ImageLoaderTask(panoramaView, options, new File(filePath), new ImageLoaderTask.ILoadBitmap() {
                        @Override
                        public void bitmapLoaded(Bitmap bitmap) {
                            new SimulatedTouchResult(activity).onResult(bitmap != null, bitmap);
                        }
                    });

                    panoramaTask.execute(activity.getAssets());

                } else {
                    Toast.makeText(activity, Utils.getStringByLocal(activity, R.string.panorama_notSupported, Locale.getDefault().getLanguage()), Toast.LENGTH_LONG).show();
                    onBackPressed();
                }
                break;
            case SELFIE:
                // The selfie view goes fullscreen in portrait without the navigation bar. The
                // overlay is set up at once while AR is running; otherwise it waits for a
                // permission grant, which setupSelfieOverlay handles on the UI thread because it
                // touches views. On denial the progress bar stays up.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                findViewById(R.id.navigationBar).setVisibility(View.GONE);
                selfieLayout.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                if (arLorbenor.arActive) {
                    setupSelfieOverlay();
                } else {
                    arLorbenor.setPermissionListener(new ResultInterface() {
                        @Override
                        public void onResult(boolean result, Object object) {
                            if (result) {
                                arLorbenor.permissionGranted = true;
                                permissionGranted = true;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            setupSelfieOverlay();
                                        } catch (PlaybackGlyphException e) {
                                        }
                                    }
                                });
                            }
                            arLorbenor.setPermissionListener(null);
                        }
                    });
                }
                break;
            case ARSELFIE:
                // Builds two file paths in the marker's target folder: one from the url, and a
                // second from part of the url with a fixed suffix. When AR is running, both are
                // broadcast locally at once and the activity finishes; otherwise the broadcast is
                // handed to a permission listener. Without a marker target, nothing is sent and
                // the progress bar stays visible.
                if (action != null && action.getArg() != null) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    findViewById(R.id.navigationBar).setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    contentLayout.setBackgroundColor(getResources().getColor(R.color.black));

                    final Intent intent = new Intent(XorStringDecoder.replace("", 2));
                    if (marker != null && marker.getTarget() != null) {
                        String outputFile, clipboardText, clipboardFile, clipboardPath;
                        outputFile = LorbenorUtils.getTargetFolder(marker.getTarget().getN(), activity) + "/" + url;
                        clipboardText = url;
                        clipboardFile = clipboardText.substring(0, clipboardText.lastIndexOf(""));
                        clipboardFile += XorCharDecoder.getChars(3, "");
                        clipboardPath = LorbenorUtils.getTargetFolder(marker.getTarget().getN(), activity) + "/" + clipboardFile;

                        intent.putExtra(XorStringDecoder.replace("", 1), clipboardPath);
                        intent.putExtra(XorStringDecoder.replace("", 4), outputFile);

                        if (arLorbenor.arActive) {
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            activity.finish();
                        } else {
                            arLorbenor.setPermissionListener(new BroadcastOnResult(activity, intent));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Converts the zero-based page position to a one-based index and shows it with the image
     * count, but only when there is more than one image; position 0 of five images shows 1
     * followed by 5.
     */
    private void showPageIndex(int pageIndex) {
        if (action.getArg().size() > 1) {
            StringBuilder builder = new StringBuilder();
            builder.append(++pageIndex);
            builder.append("");
            builder.append(action.getArg().size());
            titleView.setText(builder.toString());
        }
    }

    /**
     * Registers one listener for both the magnetometer and the accelerometer at UI rate;
     * onBackPressed and onDestroy unregister it.
     */
    private void initSensors() {
        sensorManager = (SensorManager) activity.getSystemService(XorCharDecoder.getChars(5, ""));
        Sensor accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    accelerometerValues = event.values;
                }
                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    magnetValues = event.values;
                }
                if (accelerometerValues != null && magnetValues != null) {
                    // Fresh matrices on every event; the heading updates only when
                    // getRotationMatrix succeeds, which fails in free fall.
                    float[] rotation = new float[9];
                    float[] inclination = new float[9];
                    if (SensorManager.getRotationMatrix(rotation, inclination, accelerometerValues, magnetValues)) {
                        float[] orientation = new float[3];
                        SensorManager.getOrientation(rotation, orientation);
                        float azimuth = orientation[0];
                        // Maps the azimuth from radians in [-π, π] to degrees: -0.5 rad is -28.6°,
                        // stored as 331.4°, while 1 rad is stored as 57.3°.
                        compassHeading = azimuth > 0 ? Math.toDegrees(azimuth) : 360D + Math.toDegrees(azimuth);
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        sensorManager.registerListener(sensorListener, magnetSensor, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(sensorListener, accelSensor, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Shows the status bar and menu and leaves fullscreen. For video it also shows the player
     * controller and replaces any pending timer with a new one that hides everything after 3000
     * ms; the timer fires on its own thread.
     */
    private void showControls() {
        controlsHidden = false;
        statusBarView.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.VISIBLE);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (action.getActionType() == Finals.ActionType.FULLSCREENSTREAMVIDEO || action.getActionType() == Finals.ActionType.FULLSCREENVIDEO) {
            videoView.showController(0);

            if (hideTimer != null) {
                hideTimer.cancel();
            }
            hideTimer = new Timer();
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        hideControls();
                    } catch (PlaybackLeaseException e) {
                    }
                }
            }, 3000);
        }
    }

    /**
     * Marks the controls hidden and cancels the pending timer, which may be the one calling this
     * method. The window and view changes go through runOnUiThread because the timer calls in off
     * the main thread, and the video controller is hidden in a later post after the menu is gone.
     */
    private void hideControls() {
        controlsHidden = true;
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                statusBarView.setVisibility(View.GONE);
                menuLayout.setVisibility(View.GONE);
                menuLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            videoView.hideController();
                        } catch (PlaybackTimestampException e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Redraws the share, refresh, back and forward buttons from the current action, load state and
     * WebView history; it is called after each navigation and page event.
     */
    private void updateControls() {
        if (action != null) {
            // the share button is only offered for galleries
            shareButton.setVisibility((action.getActionType() == Finals.ActionType.OPENGALLERY && arLorbenor.isShareEnabled() && shareEnabled) ? View.VISIBLE : View.GONE);
        }

        // While a page loads, the refresh button shows the stop icon, which matches the
        // stopLoading branch of its click listener.
        if (pageFinished) {
            refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_browser_refresh));
        } else {
            refreshButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_brower_cancel));
        }

        // Available history clears the ImageView color filter; unavailable history tints the
        // button's drawable with the off color.
        if (webView.canGoBack()) {
            browserBackButton.setColorFilter(null);
        } else {
            tintImage(browserBackButton, getResources().getColor(R.color.webview_navigation_off));
        }
        if (webView.canGoForward()) {
            browserForwardButton.setColorFilter(null);
        } else {
            tintImage(browserForwardButton, getResources().getColor(R.color.webview_navigation_off));
        }

        refreshButton.setColorFilter(null);
    }

    /**
     * Builds the camera share image for the current marker, which may be null when the Intent
     * carried none.
     */
    private void shareUrl() {

        LorbenorUtils.generateCameraShareImage(marker, activity);
    }

    /**
     * On LOLLIPOP and newer the drawable is tinted; on older versions an SRC_IN color filter
     * paints the same color over its opaque pixels.
     */
    private static void tintImage(ImageView imageView, int color) {
        Drawable drawable = imageView.getDrawable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.setTint(color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        imageView.setImageDrawable(drawable);
    }

    /**
     * The static accessors below read or write private fields and methods of the given owner
     * without any checks, so code outside this class can reach the camera, overlay, touch and
     * sensor state.
     */
    static ActionActivity getActivity(ActionActivity owner) {
        return owner.activity;
    }

    static Camera getCamera(ActionActivity owner) {
        return owner.camera;
    }

    static ArLorbenor getArLorbenor(ActionActivity owner) {
        return owner.arLorbenor;
    }

    static void setPermissionGranted(ActionActivity owner, boolean granted) {
        owner.permissionGranted = granted;
    }

    static ImageView getOverlayImage(ActionActivity owner) {
        return owner.overlayImage;
    }

    static Bitmap getOverlayBitmap(ActionActivity owner) {
        return owner.overlayBitmap;
    }

    static boolean isPreviewing(ActionActivity owner) {
        return owner.previewing;
    }

    static void setPreviewing(ActionActivity owner, boolean previewing) {
        owner.previewing = previewing;
    }

    /**
     * Runs startCameraPreview on the owner, which does nothing while its camera is null.
     */
    static void startCameraPreviewFrom(ActionActivity owner) {
        owner.startCameraPreview();
    }

    static void releaseCameraFrom(ActionActivity owner) {
        owner.releaseCamera();
    }

    /**
     * True only when the owner's last openCamera asked for the front camera.
     */
    static boolean isFrontFacing(ActionActivity owner) {
        return owner.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    static String getFilePath(ActionActivity owner) {
        return owner.filePath;
    }

    static void setCacheFile(ActionActivity owner, File file) {
        owner.cacheFile = file;
    }

    static File getCacheFile(ActionActivity owner) {
        return owner.cacheFile;
    }

    static void setTouchDownEvent(ActionActivity owner, MotionEvent event) {
        owner.touchStartEvent = event;
    }

    static void setReverseMoveEvent(ActionActivity owner, MotionEvent event) {
        owner.reverseMoveEvent = event;
    }

    static void setMoveEvent(ActionActivity owner, MotionEvent event) {
        owner.touchMoveEvent = event;
    }

    static void setTouchUpEvent(ActionActivity owner, MotionEvent event) {
        owner.touchEndEvent = event;
    }

    static MotionEvent getTouchDownEvent(ActionActivity owner) {
        return owner.touchStartEvent;
    }

    static MotionEvent getMoveEvent(ActionActivity owner) {
        return owner.touchMoveEvent;
    }

    static MotionEvent getTouchUpEvent(ActionActivity owner) {
        return owner.touchEndEvent;
    }

    static MotionEvent getReverseMoveEvent(ActionActivity owner) {
        return owner.reverseMoveEvent;
    }

    static VrPanoramaView getPanoramaView(ActionActivity owner) {
        return owner.panoramaView;
    }

    /**
     * Returns the last computed heading, which is 0 before any sensor reading and remains 0 for
     * actions that never start the sensors.
     */
    static double getCompassHeading(ActionActivity owner) {
        return owner.compassHeading;
    }

    /**
     * Shutter handler that hides the capture buttons behind the progress bar, forces automatic
     * flash and takes one picture; its callback sits in takePicture's JPEG slot, ignores the image
     * data, and only restores the buttons. With no open camera the buttons stay hidden and the
     * progress bar stays up.
     */
    class CameraClickListener implements View.OnClickListener {
        private String folderName;

        public CameraClickListener(String folderName) {
            this.folderName = folderName;
        }

        @Override
        public void onClick(View v) {
            if (cameraButton != null) {
                progressBar.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.INVISIBLE);
                switchCameraButton.setVisibility(View.INVISIBLE);

                if (camera != null) {
                    Camera.Parameters cameraParameters = camera.getParameters();
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    camera.setParameters(cameraParameters);

                    camera.takePicture(new Camera.ShutterCallback() {
                        @Override
                        public void onShutter() {
                        }
                    }, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] rawData, Camera camera) {
                            progressBar.setVisibility(View.INVISIBLE);
                            cameraButton.setVisibility(View.VISIBLE);
                            switchCameraButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }
}
