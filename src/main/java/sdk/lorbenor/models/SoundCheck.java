/*
 * Holds a JSON payload mapped by Gson annotations: an error flag, a message, a target name and a
 * nested SoundCheckRequest under the key "debug". The class has only plain getters and setters
 * over these four fields.
 */
package sdk.lorbenor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import sdk.lorbenor.ar.VideoPlayback.PlaybackListenerException;

public class SoundCheck {
    @Expose
    @SerializedName("debug")
    private SoundCheckRequest debug;
    /**
     * This is a primitive boolean, so it stays false when the JSON has no "error" key.
     */
    @Expose
    @SerializedName("error")
    private boolean error;
    @Expose
    @SerializedName("msg")
    private String msg;
    /**
     * The Java field is targetName, but the JSON key and both accessors keep the underscore form
     * target_name.
     */
    @Expose
    @SerializedName("target_name")
    private String targetName;

    public SoundCheckRequest getDebug() {
        return this.debug;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getTarget_name() {
        return this.targetName;
    }

    public boolean isError() {
        return this.error;
    }

    /**
     * Stores the caller's object by reference, so later changes to that request show through
     * getDebug.
     */
    public void setDebug(SoundCheckRequest soundCheckRequest) {
        try {
            this.debug = soundCheckRequest;
        } catch (PlaybackListenerException playbackListenerException) {
        }
    }

    public void setError(boolean error) {
        try {
            this.error = error;
        } catch (PlaybackListenerException playbackListenerException) {
        }
    }

    public void setMsg(String msg) {
        try {
            this.msg = msg;
        } catch (PlaybackListenerException playbackListenerException) {
        }
    }

    public void setTarget_name(String targetName) {
        try {
            this.targetName = targetName;
        } catch (PlaybackListenerException playbackListenerException) {
        }
    }
}
