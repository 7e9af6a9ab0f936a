package sdk.lorbenor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.elrario.sdk.Discovery;
import com.elrario.sdk.SessionType;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sdk.lorbenor.api.Api;
import sdk.lorbenor.api.ApiCallBuilder;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.lib.Persister;
import sdk.lorbenor.lib.ResultInterface;
import sdk.lorbenor.models.BarcodeFinder;
import sdk.lorbenor.models.Config;
import sdk.lorbenor.models.Init;
import sdk.lorbenor.models.InitRequest;
import sdk.lorbenor.models.Marker;
import sdk.lorbenor.models.Startup;

/**
 * The SDK's entry point, one shared instance. init starts the SDK against its server and then loads
 * the app's markers; the screens read and set the state kept here.
 */
public class ArLorbenor {

    /**
     * The events passed to trackEvent and logEvent.
     */
    public enum EventType {
        action_performed, marker_download_ended, twm_display_texture, twm_display_video, vc_display_texture, vc_display_video
    }

    /**
     * Told each time one of the app's markers has finished loading, with the loaded count.
     */
    public interface MarkersLoadedListener {
        void onCompleted(int loadedCount);
    }

    public static ArLorbenor instance;

    public final Init init = new Init();
    public final Init arSettings = init;
    public final Startup startup = new Startup();
    public Config config;
    public InitRequest.DeviceInfo deviceInfo;
    public Context context;
    public Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    public Finals.ArStatus arStatus;

    public final List<Marker> markers = new ArrayList<>();
    public final List<Marker> cachedMarkers = new ArrayList<>();
    public final List<Marker> checkedMarkers = new ArrayList<>();
    public final List<Marker> loadedMarkers = new ArrayList<>();
    public final List<Marker> readMarkers = new ArrayList<>();
    public final List<BLKBarcode> barcodes = new ArrayList<>();

    public boolean actionClosed;
    public boolean actionOpened;
    public boolean arActive;
    public boolean busy;
    public boolean downloading;
    public boolean forceActions;
    public boolean fullscreenRequested;
    public boolean isSharing;
    public boolean permissionGranted;
    public boolean running;
    public boolean shareLaunched;
    public boolean stopScannersPending;
    public boolean takeWithMeActive;
    public int videoPosition;

    private Persister storage;
    private ArInitLorbenorInterface loadingListener;
    private List<Startup.MarkersBean> markersBeans = new ArrayList<>();
    private int loadedCount;
    private Marker currentMarker;
    private Bitmap changedBitmap;
    private boolean shareEnabled = true;

    private ArLorbenorArInterface arListener;
    private ArLorbenorActionInterface actionListener;
    private ArLorbenorTWMInterface twmListener;
    private ResultInterface permissionListener;

    private Discovery discovery;
    private AudioInterface audioListener;
    private Finals.AudioStatus audioStatus;
    private String currentSoundId = "";

    public static ArLorbenor getInstance() {
        if (instance == null) {
            instance = new ArLorbenor();
        }
        return instance;
    }

    /**
     * Starts the SDK: the saved init and startup are read back, the device data and the client key
     * are posted to init (ArLorbenorInitSender), and once init succeeds the app's markers are
     * loaded, the listener hearing the percent and then ready or the loading error.
     */
    public void init(final Activity activity, String clientKey, final ArInitLorbenorInterface listener) {
        context = activity.getApplicationContext();
        loadingListener = listener;
        storage = new Persister(context, init, startup);
        ArInitLorbenorInterface startListener = new ArInitLorbenorInterface() {
            @Override
            public void onStarted(boolean success, String error) {
                if (listener != null) {
                    listener.onStarted(success, error);
                }
                if (success) {
                    loadMarkers(activity);
                }
            }

            // ArLorbenorInitCallback reports only the start; the loading reaches the listener itself.
            @Override
            public void onReady() {
            }

            @Override
            public void onLoadingPercent(int percent) {
            }

            @Override
            public void onLoadingError() {
            }
        };
        new ArLorbenorInitSender(this, clientKey, startListener, StatisticsManager.getInstance()).onInitialized(true, new InitRequest(context));
    }

    private void loadMarkers(Activity activity) {
        ApiCallBuilder.createCall(Api.class, getBaseUrl()).postStartup(init.getId_app()).enqueue(new ArLorbenorStartupCallback(this, activity, new ArLorbenorLoadingCounter(this, activity)));
    }

    /**
     * Asks markerfinder for the marker of a target name, then downloads and unzips its target
     * (ArLorbenorMarkerFinderCallback, ArLorbenorTargetDownloader); the listener hears the percent
     * and whether it completed.
     */
    public void downloadMarker(String markerId, boolean force, ArLorbenorDownloadMarkerInterface listener) {
        downloading = true;
        JsonObject params = new JsonObject();
        params.addProperty("target_name", markerId);
        ApiCallBuilder.createCall(Api.class, getBaseUrl()).postMarkerFinder(params).enqueue(new ArLorbenorMarkerFinderCallback(this, markerId, listener));
    }

    /**
     * Reads a barcode with the read endpoint; the link it names joins the barcodes, and the
     * listener gets true with the BLKBarcode, or false with the error.
     */
    public void readBarcode(String code, final ResultInterface listener) {
        JsonObject params = new JsonObject();
        params.addProperty("code", code);
        ApiCallBuilder.createCall(Api.class, getBaseUrl()).postBarcodeFinder(init.getClient_key(), params).enqueue(new Callback<BarcodeFinder>() {
            @Override
            public void onResponse(Call<BarcodeFinder> call, Response<BarcodeFinder> response) {
                if (!response.isSuccessful() || response.body().getUrl() == null) {
                    onFailure(call, new Throwable(String.valueOf(response.code())));
                    return;
                }
                BLKBarcode barcode = new BLKBarcode(response.body().getUrl());
                if (!barcodes.contains(barcode)) {
                    barcodes.add(barcode);
                }
                listener.onResult(true, barcodes.get(barcodes.indexOf(barcode)));
            }

            @Override
            public void onFailure(Call<BarcodeFinder> call, Throwable throwable) {
                listener.onResult(false, throwable.getMessage());
            }
        });
    }

    /**
     * Opens the take-with-me screen on a loaded marker, or one read by id or by the AR scan.
     */
    public void openMarkerActivity(BLKMarker blkMarker) {
        Marker marker = new Marker(blkMarker.getMarkerId());
        List<Marker> holder = loadedMarkers.contains(marker) ? loadedMarkers : readMarkers.contains(marker) ? readMarkers : markers;
        if (!holder.contains(marker)) {
            return;
        }
        currentMarker = holder.get(holder.indexOf(marker));
        context.startActivity(new Intent(context, TakeWithMeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens a barcode's link in the action screen. INTERNAL is the only link type.
     */
    public void openBarcodeActivity(BLKBarcode barcode, Finals.OpenLinkType openLinkType) {
        Intent intent = new Intent(context, ActionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(XorStringDecoder.replace("", 5), Finals.ActionType.OPENLINK.name());
        intent.putExtra(XorStringDecoder.replace("", 2), barcode.getUrl());
        context.startActivity(intent);
    }

    public void setBarcodeTitle(BLKBarcode barcode, String title) {
        barcode.setTitle(title);
    }

    public void removeBarcode(BLKBarcode barcode) {
        barcodes.remove(barcode);
    }

    public void removeMarker(BLKMarker blkMarker) {
        Marker marker = new Marker(blkMarker.getMarkerId());
        readMarkers.remove(marker);
        if (markers.remove(marker)) {
            // Read again by the AR scan as a new marker
            checkedMarkers.removeAll(Collections.singleton(marker));
        }
    }

    public Marker getCurrentMarker() {
        return currentMarker;
    }

    public void setCurrentMarker(Marker marker) {
        currentMarker = marker;
    }

    public Marker getMarker() {
        return currentMarker;
    }

    public void setChangedBitmap(Bitmap bitmap) {
        changedBitmap = bitmap;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    /**
     * Ends the AR scan after an error, telling the AR listener.
     */
    public void closeWithError(String error) {
        arActive = false;
        if (arListener != null) {
            arListener.onArError(error);
        }
    }

    public ArLorbenorArInterface getArListener() {
        return arListener;
    }

    public void setArListener(ArLorbenorArInterface arListener) {
        this.arListener = arListener;
    }

    public void setActionListener(ArLorbenorActionInterface actionListener) {
        this.actionListener = actionListener;
    }

    public void setTWMListener(ArLorbenorTWMInterface twmListener) {
        this.twmListener = twmListener;
    }

    public void setPermissionListener(ResultInterface permissionListener) {
        this.permissionListener = permissionListener;
    }

    /**
     * Hands the result of a permission request to the screen waiting for it.
     */
    public void onPermissionResult(boolean granted) {
        if (permissionListener != null) {
            permissionListener.onResult(granted, null);
        }
    }

    /**
     * Starts listening for sounds; while the discovery is getting ready the start waits for it
     * (ArLorbenorDiscoveryCallback.onReady). A new listener gets a discovery of its own.
     */
    public void startAudioRecognition(AudioInterface listener) {
        if (discovery != null && listener == audioListener && audioStatus == Finals.AudioStatus.READY) {
            discovery.startSession(SessionType.RECOGNITION);
            return;
        }
        audioStatus = Finals.AudioStatus.STARTING;
        if (discovery == null || listener != audioListener) {
            if (discovery != null) {
                discovery.stopSession();
            }
            audioListener = listener;
            discovery = new Discovery(context, new ArLorbenorDiscoveryCallback(this, listener));
        }
    }

    public void stopAudioRecognition() {
        if (audioStatus == Finals.AudioStatus.STARTING) {
            audioStatus = Finals.AudioStatus.STOPPING;
        } else if (discovery != null) {
            audioStatus = Finals.AudioStatus.READY;
            discovery.stopSession();
        }
    }

    public static void trackEvent(String category, EventType eventType, String label, Integer value, Activity activity) {
        Log.i(category, eventType.name() + " " + label + (value != null ? " " + value : ""));
    }

    public static void logEvent(String category, EventType eventType, String label, Integer value, Activity activity) {
        trackEvent(category, eventType, label, value, activity);
    }

    public static String getBaseUrl() {
        return getInstance().init.getEndpoint();
    }

    public static Persister getStorage(ArLorbenor arLorbenor) {
        return arLorbenor.storage;
    }

    public static ArInitLorbenorInterface getLoadingListener(ArLorbenor arLorbenor) {
        return arLorbenor.loadingListener;
    }

    public static List<Startup.MarkersBean> getMarkers(ArLorbenor arLorbenor) {
        return arLorbenor.markersBeans;
    }

    /**
     * The app's markers are now these; none of them is loaded yet.
     */
    public static void updateMarkers(ArLorbenor arLorbenor, ArrayList<Startup.MarkersBean> markersBeans) {
        arLorbenor.markersBeans = markersBeans != null ? new ArrayList<>(markersBeans) : new ArrayList<Startup.MarkersBean>();
        arLorbenor.loadedCount = 0;
    }

    public static int getLoadedCount(ArLorbenor arLorbenor) {
        return arLorbenor.loadedCount;
    }

    public static void setLoadedCount(ArLorbenor arLorbenor, int loadedCount) {
        arLorbenor.loadedCount = loadedCount;
    }

    public static void onMarkerCached(ArLorbenor arLorbenor) {
        synchronized (arLorbenor) {
            arLorbenor.loadedCount++;
        }
    }

    public static Finals.AudioStatus getAudioStatus(ArLorbenor arLorbenor) {
        return arLorbenor.audioStatus;
    }

    public static void setAudioStatus(ArLorbenor arLorbenor, Finals.AudioStatus audioStatus) {
        arLorbenor.audioStatus = audioStatus;
    }

    public static String getCurrentSoundId(ArLorbenor arLorbenor) {
        return arLorbenor.currentSoundId;
    }

    public static void setCurrentSoundId(ArLorbenor arLorbenor, String currentSoundId) {
        arLorbenor.currentSoundId = currentSoundId;
    }
}
