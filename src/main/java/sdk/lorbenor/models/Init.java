/*
 * Holds app start-up settings that Gson reads from and writes to JSON, each field bound to its
 * JSON key by @SerializedName and included by @Expose. The settings are an audio key, a client key
 * and secret, an endpoint, an app id and three Vuforia values. The class inherits from
 * Persister.PersisterObservable, and each accessor only reads or replaces a single field.
 */
package sdk.lorbenor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import sdk.lorbenor.lib.Persister;

public class Init extends Persister.PersisterObservable {

    @SerializedName("audio_key")
    @Expose
    private String audio_key;

    /**
     * Unlike the other fields, client_key is public, so code can change it directly without going
     * through setClient_key.
     */
    @SerializedName("client_key")
    @Expose
    public String client_key;

    @SerializedName("client_secret")
    @Expose
    private String client_secret;

    @SerializedName("endpoint")
    @Expose
    private String endpoint;

    /**
     * id_app is a primitive int, so when the JSON lacks the key it stays 0, while the String
     * fields stay null.
     */
    @SerializedName("id_app")
    @Expose
    private int id_app;

    @SerializedName("vuforia_db_access")
    @Expose
    private String vuforia_db_access;

    @SerializedName("vuforia_db_secret")
    @Expose
    private String vuforia_db_secret;

    @SerializedName("vuforia_key")
    @Expose
    private String vuforia_key;


    public String getAudio_key() {
        return audio_key;
    }

    public String getClient_key() {
        return client_key;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public int getId_app() {
        return id_app;
    }

    public String getVuforia_db_access() {
        return vuforia_db_access;
    }

    public String getVuforia_db_secret() {
        return vuforia_db_secret;
    }

    public String getVuforia_key() {
        return vuforia_key;
    }

    public void setAudio_key(String audio_key) {
        this.audio_key = audio_key;
    }

    public void setClient_key(String client_key) {
        this.client_key = client_key;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setId_app(int id_app) {
        this.id_app = id_app;
    }

    public void setVuforia_db_access(String vuforia_db_access) {
        this.vuforia_db_access = vuforia_db_access;
    }

    public void setVuforia_db_secret(String vuforia_db_secret) {
        this.vuforia_db_secret = vuforia_db_secret;
    }

    public void setVuforia_key(String vuforia_key) {
        this.vuforia_key = vuforia_key;
    }
}
