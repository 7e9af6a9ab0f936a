/*
 * Bridges recognition engine events to the audio listener and to ArLorbenor state. onReady
 * forwards readiness, then acts on the pending audio status: a pending start becomes READY and
 * starts recognition, and a pending stop stops it. onMatch parses the match JSON into a SoundId.
 * When that id differs from the current sound id, it records the id and posts a sound check.
 * ArLorbenorSoundCheckCallback handles the reply and gets this object to reach the listener.
 * Session and failure events are ignored.
 */
package sdk.lorbenor;

import android.util.Log;

import com.elrario.sdk.DiscoveryCallback;
import com.elrario.sdk.FailureType;
import com.elrario.sdk.SessionType;
import com.elrario.sdk.parser.MatchProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import sdk.lorbenor.api.Api;
import sdk.lorbenor.api.ApiCallBuilder;
import sdk.lorbenor.ar.VideoPlayback.PlaybackBloomException;
import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;
import sdk.lorbenor.models.SoundCheckRequest;
import sdk.lorbenor.models.SoundId;

public class ArLorbenorDiscoveryCallback extends DiscoveryCallback {
    public final ArLorbenor arLorbenor;
    public final AudioInterface audioListener;

    public ArLorbenorDiscoveryCallback(ArLorbenor arLorbenor, AudioInterface audioListener) {
        super();
        this.arLorbenor = arLorbenor;
        this.audioListener = audioListener;
    }

    @Override
    public void onReady() {
        try {
            this.audioListener.onReady();
            // The status is read after the listener hears onReady. Any status other than STARTING
            // or STOPPING leaves recognition as it is.
            switch (ArLorbenor.getAudioStatus(this.arLorbenor)) {
                case STARTING:
                    // The status becomes READY before startAudioRecognition runs.
                    ArLorbenor.setAudioStatus(this.arLorbenor, Finals.AudioStatus.READY);
                    this.arLorbenor.startAudioRecognition(this.audioListener);
                    return;
                case STOPPING:
                    this.arLorbenor.stopAudioRecognition();
                    return;
                default:
                    return;
            }
        } catch (PlaybackBloomException e) {
        }
    }

    @Override
    public void onMatch(SessionType sessionType, MatchProvider match) {
        Log.e(XorCharDecoder.getChars(2, "\u0017<8&-"), XorStringDecoder.replace("jhJi}ic", 2));
        // The raw JSON is turned into text so that Gson can map it onto SoundId.
        SoundId result = new Gson().fromJson(match.getRawJson().toString(), SoundId.class);
        // Only check a sound that differs from the last recognized one
        if (!ArLorbenor.getCurrentSoundId(this.arLorbenor).equals(result.getId())) {
            // The id is set before the request goes out, so a repeat match of the same sound while
            // the check is pending sends nothing. ArLorbenorSoundCheckCallback and
            // ArLorbenorSoundMarkerListener reset it to "" to allow a recheck.
            ArLorbenor.setCurrentSoundId(this.arLorbenor, result.getId());
            SoundCheckRequest soundRequest = new SoundCheckRequest();
            soundRequest.setAid(this.arLorbenor.init.getId_app());
            soundRequest.setLang(StatisticsManager.getLanguage(this.arLorbenor.context));
            soundRequest.setVer(XorStringDecoder.replace("4&9;%<=", 4));
            // The recognized id is the only entry this code adds to the custom list.
            soundRequest.getCustom().add(result.getId());
            // The request is serialized to JSON text and reparsed into a JsonObject for the body.
            // The reply arrives asynchronously.
            ApiCallBuilder.createCall(Api.class, ArLorbenor.getBaseUrl()).getSoundCheck((JsonObject) new JsonParser().parse(new Gson().toJson(soundRequest))).enqueue(new ArLorbenorSoundCheckCallback(this));
        }
    }

    @Override
    public void onSessionStarted(SessionType sessionType) {
    }

    @Override
    public void onSessionEnded(SessionType sessionType) {
    }

    @Override
    public void onFailure(SessionType sessionType, FailureType failureType) {
    }
}
