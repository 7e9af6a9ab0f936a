/*
 * Wraps a single string that is read from or written to the JSON key "id".
 */
package sdk.lorbenor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import sdk.lorbenor.ar.VideoPlayback.PlaybackSyncException;

public class SoundId {

    @Expose
    @SerializedName("id")
    private String id;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        try {
            this.id = id;
        } catch (PlaybackSyncException e) {
        }
    }
}
