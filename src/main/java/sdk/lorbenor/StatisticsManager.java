/*
 * Keeps one session at a time. startSession fills it from the app id, the marker's target and the
 * language. stopSession stamps the end, closes any open action and sets the bitmap time, then
 * posts the session or queues it. Viewing time is the time since viewingStart minus the pauses,
 * each pause bracketed by pauseSession and resumeSession; a repeated pause call is ignored.
 * startBitmapViewing restarts that clock, so video and bitmap time are measured separately.
 * Sessions finished before start() wait in pendingSessions and are posted when it runs.
 */
package sdk.lorbenor;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sdk.lorbenor.api.Api;
import sdk.lorbenor.api.ApiCallBuilder;
import sdk.lorbenor.lib.LorbenorUtils;
import sdk.lorbenor.models.Marker;
import sdk.lorbenor.models.Session;

/**
 * Times the viewing sessions of the screens and the actions run inside them, and posts each
 * finished session to the session endpoint. Sessions finished before start() wait until then.
 */
public class StatisticsManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static StatisticsManager instance;

    private final List<Session> pendingSessions = new ArrayList<>();
    private boolean started;
    private Session session;
    // Start of the viewing now timed (video or bitmap) and the time paused since then.
    private long viewingStart;
    private long pausedTime;
    /**
     * Zero while not paused; a non-zero value marks a pause in progress.
     */
    private long pauseStart;

    public static StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public void start() {
        started = true;
        // Copies and then clears the queue before posting, and started is already set, so sessions
        // stopped from now on are posted directly.
        List<Session> sessions = new ArrayList<>(pendingSessions);
        pendingSessions.clear();
        for (Session finished : sessions) {
            post(finished);
        }
    }

    public void startSession(Finals.SessionType sessionType, Marker marker, ArLorbenor arLorbenor) {
        session = new Session();
        session.setAid(arLorbenor.init.getId_app());
        session.setSession_type(sessionType.ordinal());
        session.setTarget_name(marker.getTarget().getN());
        session.setMtype(marker.getTargetType().ordinal());
        session.setLan(getLanguage(arLorbenor.context));
        session.setStart(LorbenorUtils.getEpoch());
        // The video clock starts with the session, and no pause carries over from an earlier
        // session.
        viewingStart = session.getStart();
        pausedTime = 0;
        pauseStart = 0;
    }

    public void stopVideoViewing() {
        if (session != null) {
            // Elapsed time minus paused time: started at 1000 and stopped at 1600 with 100 paused
            // gives 500. A pause still open is not subtracted.
            session.setSpent_video(LorbenorUtils.getEpoch() - viewingStart - pausedTime);
        }
    }

    public void startBitmapViewing() {
        if (session != null) {
            session.setStart_bitmap(LorbenorUtils.getEpoch());
            // Restarts the clock and zeroes pausedTime, so bitmap time leaves out the video
            // period.
            viewingStart = session.getStart_bitmap();
            pausedTime = 0;
        }
    }

    public void pauseSession() {
        // Only the first call counts; a second pauseSession before resumeSession keeps the earlier
        // start.
        if (session != null && pauseStart == 0) {
            pauseStart = LorbenorUtils.getEpoch();
        }
    }

    public void resumeSession() {
        if (pauseStart != 0) {
            // Adds the finished pause to the total: paused at 2000 and resumed at 2300 adds 300.
            pausedTime += LorbenorUtils.getEpoch() - pauseStart;
            pauseStart = 0;
        }
    }

    public void stopSession(long end) {
        if (session == null) {
            return;
        }
        // Closes an open pause first so that it is subtracted from the bitmap time below.
        resumeSession();
        if (hasAction()) {
            // An action still open is closed at the session's end time.
            stopAction(end);
        }
        session.setEnd(end);
        // Set only if startBitmapViewing ran in this session: viewing start 5000, end 5900 and 200
        // paused gives 700.
        if (session.getStart_bitmap() > 0) {
            session.setSpent_bitmap(end - viewingStart - pausedTime);
        }
        Session finished = session;
        // Cleared before posting, so later stop calls return early and the timing calls do nothing
        // until the next startSession.
        session = null;
        if (started) {
            post(finished);
        } else {
            pendingSessions.add(finished);
        }
    }

    public void startAction(Marker.TargetBean.ActBean actBean) {
        if (session != null) {
            session.createTempAction(new Session.Action(actBean));
        }
    }

    public boolean hasAction() {
        return session != null && session.getTempAction() != null;
    }

    public void stopAction(long time) {
        if (session != null) {
            session.closeAction(time);
        }
    }

    public void endAction() {
        stopAction(LorbenorUtils.getEpoch());
    }

    private void post(final Session finished) {
        // Gson serializes the session and the text is parsed back into the JsonObject body that
        // postSession takes.
        JsonObject body = (JsonObject) new JsonParser().parse(new Gson().toJson(finished));
        ApiCallBuilder.createCall(Api.class, ArLorbenor.getBaseUrl()).postSession(body).enqueue(new Callback<Session>() {
            @Override
            public void onResponse(Call<Session> call, Response<Session> response) {
            }

            @Override
            public void onFailure(Call<Session> call, Throwable throwable) {
                // Only the failure is logged, and the session is not queued again; String.valueOf
                // turns a null message into text.
                Log.e(StatisticsManager.class.getSimpleName(), String.valueOf(throwable.getMessage()));
            }
        });
    }
}
